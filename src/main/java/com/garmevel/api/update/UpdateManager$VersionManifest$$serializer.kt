/*
 * Converts VersionManifest to and from a four-element structure for kotlinx.serialization formats
 * such as Json. The elements are version, apk_url, sha256 and apk_size, each optional and
 * nullable. Every element also has an alternate Json key, attached through JsonNames. deserialize
 * loops over element indices 0 to 3 and records a presence bitmask before calling the constructor.
 * serialize writes the non-null fields back under their primary keys, in the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.api.update

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonNames
import unnamed.VersionManifest

object `UpdateManager$VersionManifest$$serializer` : GeneratedSerializer<VersionManifest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmevel.api.update.UpdateManager.VersionManifest",
        `UpdateManager$VersionManifest$$serializer`,
        4
    ).also { b ->
        b.addElement("version", true)
        // Applies to version, the element added just before it, so "versionName" is read as
        // version; it must stay right after its addElement.
        b.pushAnnotation(JsonNames("versionName"))
        b.addElement("apk_url", true)
        b.pushAnnotation(JsonNames("apkUrl"))
        b.addElement("sha256", true)
        b.pushAnnotation(JsonNames("apkSha256"))
        b.addElement("apk_size", true)
        b.pushAnnotation(JsonNames("apkSize"))
    }

    /**
     * Order must match element indices 0 to 3; index 3 is the Long for apk_size.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): VersionManifest {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number: String? = null
        var number2: String? = null
        var number3: String? = null
        var long: Long? = null
        while (reading) {
            // decodeElementIndex returns -1 once the structure has no more elements, which ends
            // the loop.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    number = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), number) as String?
                    seen = seen or 1
                }
                1 -> {
                    number2 = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), number2) as String?
                    seen = seen or 2
                }
                2 -> {
                    number3 = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), number3) as String?
                    seen = seen or 4
                }
                3 -> {
                    // Uses the Long serializer, so an apk_size that is not an integer fails to
                    // decode.
                    long = input.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), long) as Long?
                    seen = seen or 8
                }
                else -> {
                    // Unknown element index
                    throw UnknownFieldException(index)
                    // Any index outside -1..3 throws and never reaches endStructure.
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input with apk_url and sha256 sets bits 2 and 4, so seen is 6 and number and
        // long stay null.
        return VersionManifest(seen, number, number2, number3, long)
    }

    override fun serialize(encoder: Encoder, value: VersionManifest) {
        val versionManifest = value as VersionManifest
        val apkSize = versionManifest.apkSize
        val sha256 = versionManifest.sha256
        val apkUrl = versionManifest.apkUrl
        val version = versionManifest.version
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault is true; otherwise its key is
        // left out.
        if (output.shouldEncodeElementDefault(descriptor, 0) || version != null) {
            // Under Json's default settings, a null version is left out; if all four fields are
            // null the result is {}.
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || apkUrl != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), apkUrl)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || sha256 != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), sha256)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || apkSize != null) {
            // apk_size is written under its primary name, never as "apkSize".
            output.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), apkSize)
        }
        output.endStructure(descriptor)
    }

    /**
     * VersionManifest has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
