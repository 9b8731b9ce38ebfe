/*
 * Converts WebVersionManifest to and from a four-element structure for kotlinx.serialization
 * formats such as Json. The elements are version, apk_url, sha256 and apk_size, each optional and
 * nullable, and each with an alternate Json key. It has the same element layout as the
 * VersionManifest serializer. deserialize reads elements by index into local slots and a presence
 * bitmask, then builds the object. serialize reads the properties and writes the non-null ones in
 * index order.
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
import unnamed.WebVersionManifest

object `WebUpdateManager$WebVersionManifest$$serializer` : GeneratedSerializer<WebVersionManifest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmevel.api.update.WebUpdateManager.WebVersionManifest",
        `WebUpdateManager$WebVersionManifest$$serializer`,
        4
    ).also { b ->
        b.addElement("version", true)
        // Tags version with the alternate key "versionName"; each pushAnnotation belongs to the
        // addElement just before it.
        b.pushAnnotation(JsonNames("versionName"))
        b.addElement("apk_url", true)
        b.pushAnnotation(JsonNames("apkUrl"))
        b.addElement("sha256", true)
        b.pushAnnotation(JsonNames("apkSha256"))
        b.addElement("apk_size", true)
        b.pushAnnotation(JsonNames("apkSize"))
    }

    /**
     * Index-ordered serializers: three nullable Strings, then a nullable Long for apk_size.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): WebVersionManifest {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number: String? = null
        var number2: String? = null
        var number3: String? = null
        var long: Long? = null
        while (reading) {
            // "apkSha256" and "sha256" both map to index 2, so either key fills number3.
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
                    // If apk_size appears twice, the later value is the one kept, because each
                    // decode replaces long.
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
        // Example: only version present gives seen = 1; number2, number3 and long are null.
        return WebVersionManifest(seen, number, number2, number3, long)
    }

    override fun serialize(encoder: Encoder, value: WebVersionManifest) {
        val webVersionManifest = value as WebVersionManifest
        val apkSize = webVersionManifest.apkSize
        // Element "sha256" is filled from the apkSha256 property, so the key written at index 2 is
        // "sha256", not the property name.
        val apkSha256 = webVersionManifest.apkSha256
        val apkUrl = webVersionManifest.apkUrl
        val version = webVersionManifest.version
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault is true; otherwise its key is
        // left out.
        if (output.shouldEncodeElementDefault(descriptor, 0) || version != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || apkUrl != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), apkUrl)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || apkSha256 != null) {
            // Written as "sha256" even when it was read under "apkSha256".
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), apkSha256)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || apkSize != null) {
            // With Json's default encodeDefaults off, an apkSize of 1048576 with other fields null
            // gives {"apk_size":1048576}.
            output.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), apkSize)
        }
        output.endStructure(descriptor)
    }

    /**
     * WebVersionManifest has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
