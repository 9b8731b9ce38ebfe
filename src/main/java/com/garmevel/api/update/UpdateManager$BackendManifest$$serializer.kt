/*
 * Converts BackendManifest to and from a five-element structure for kotlinx.serialization formats
 * such as Json. The elements are version, changelog, apk_url, sha256 and apk_size, and each one is
 * optional and nullable. The descriptor fixes each element's index and key. childSerializers,
 * deserialize and serialize all rely on those same indices 0 to 4, so a change in one place must
 * be repeated in the others. deserialize gathers the present elements plus a bitmask of which ones
 * appeared, then calls the constructor. serialize writes the fields in index order.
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
import unnamed.BackendManifest

object `UpdateManager$BackendManifest$$serializer` : GeneratedSerializer<BackendManifest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmevel.api.update.UpdateManager.BackendManifest",
        `UpdateManager$BackendManifest$$serializer`,
        5
    ).also { b ->
        b.addElement("version", true)
        // pushAnnotation attaches to the element added just before it. This JsonNames lets Json
        // also accept "versionName" for version, so it must stay directly after its addElement.
        b.pushAnnotation(JsonNames("versionName"))
        // changelog has no JsonNames, so only the key "changelog" is accepted for it.
        b.addElement("changelog", true)
        b.addElement("apk_url", true)
        b.pushAnnotation(JsonNames("apkUrl"))
        b.addElement("sha256", true)
        b.pushAnnotation(JsonNames("apkSha256"))
        b.addElement("apk_size", true)
        b.pushAnnotation(JsonNames("apkSize"))
    }

    /**
     * Serializers in element-index order; position 4 is the Long for apk_size, matching the
     * Long.serializer() used in deserialize and serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): BackendManifest {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number: String? = null
        var number2: String? = null
        var number3: String? = null
        var number4: String? = null
        var long: Long? = null
        while (reading) {
            // Json maps an alternate key such as "apkUrl" to the same index as "apk_url", so both
            // spellings reach the same branch.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    // An explicit JSON null still sets the bit below, so seen records that a key
                    // was present, not that its value was non-null.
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
                    number4 = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), number4) as String?
                    seen = seen or 8
                }
                4 -> {
                    long = input.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), long) as Long?
                    seen = seen or 0x10
                }
                else -> {
                    // Unknown element index
                    throw UnknownFieldException(index)
                    // Any index outside -1..4 throws and never reaches endStructure.
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input holding only version and apk_size sets bits 1 and 0x10, so seen is 0x11
        // (17) and number2, number3 and number4 stay null.
        return BackendManifest(seen, number, number2, number3, number4, long)
    }

    override fun serialize(encoder: Encoder, value: BackendManifest) {
        val backendManifest = value as BackendManifest
        val apkSize = backendManifest.apkSize
        val sha256 = backendManifest.sha256
        val apkUrl = backendManifest.apkUrl
        val changelog = backendManifest.changelog
        val version = backendManifest.version
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault is true; otherwise its key is
        // left out.
        if (output.shouldEncodeElementDefault(descriptor, 0) || version != null) {
            // With Json's default settings encodeDefaults is off, so version "2.0" with every
            // other field null writes just {"version":"2.0"}.
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || changelog != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), changelog)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || apkUrl != null) {
            // Keys are always written under their primary names, so a manifest read with "apkUrl"
            // is written back as "apk_url".
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), apkUrl)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || sha256 != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), sha256)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || apkSize != null) {
            output.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), apkSize)
        }
        output.endStructure(descriptor)
    }

    /**
     * BackendManifest has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
