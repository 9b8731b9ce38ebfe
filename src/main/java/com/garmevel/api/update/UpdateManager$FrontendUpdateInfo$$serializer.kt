/*
 * Converts FrontendUpdateInfo to and from a five-element structure for kotlinx.serialization
 * formats such as Json. The elements are version, versionCode, changelog, apk_url and sha256, and
 * each one is optional and nullable. versionCode is the only Int element. The descriptor's indices
 * 0 to 4 are shared by childSerializers, deserialize and serialize, so all four must change
 * together. deserialize collects the present elements and a presence bitmask before building the
 * object. serialize emits the fields in index order.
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
import unnamed.FrontendUpdateInfo

object `UpdateManager$FrontendUpdateInfo$$serializer` : GeneratedSerializer<FrontendUpdateInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmevel.api.update.UpdateManager.FrontendUpdateInfo",
        `UpdateManager$FrontendUpdateInfo$$serializer`,
        5
    ).also { b ->
        b.addElement("version", true)
        // versionCode and changelog get no JsonNames, so each is read only under this exact key.
        b.addElement("versionCode", true)
        b.addElement("changelog", true)
        b.addElement("apk_url", true)
        // Attaches to apk_url, the element added just before it, so Json also accepts "apkUrl";
        // moving it would tag a different element.
        b.pushAnnotation(JsonNames("apkUrl"))
        b.addElement("sha256", true)
        b.pushAnnotation(JsonNames("apkSha256"))
    }

    /**
     * Position 1 is the Int serializer for versionCode; the rest are nullable Strings, in
     * element-index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): FrontendUpdateInfo {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var reading = true
        // One bit per element that was present in the input
        var seen = 0
        var number2: Int? = null
        var number: String? = null
        var number3: String? = null
        var number4: String? = null
        var number5: String? = null
        while (reading) {
            // The alternate keys "apkUrl" and "apkSha256" resolve to indices 3 and 4, the same as
            // their primary keys.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    number = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), number) as String?
                    seen = seen or 1
                }
                1 -> {
                    // Decoded with Int.serializer(), so a JSON value for versionCode that is not
                    // an integer fails here.
                    number2 = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), number2) as Int?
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
                    number5 = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), number5) as String?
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
        // The arguments are not in element order: the Int from index 1 (number2) comes before the
        // String from index 0 (number). Example: input with version and sha256 gives seen = 1 or
        // 0x10 = 0x11 (17).
        return FrontendUpdateInfo(seen, number2, number, number3, number4, number5)
    }

    override fun serialize(encoder: Encoder, value: FrontendUpdateInfo) {
        val frontendUpdateInfo = value as FrontendUpdateInfo
        val sha256 = frontendUpdateInfo.sha256
        val apkUrl = frontendUpdateInfo.apkUrl
        val changelog = frontendUpdateInfo.changelog
        val versionCode = frontendUpdateInfo.versionCode
        val version = frontendUpdateInfo.version
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault is true; otherwise its key is
        // left out.
        if (output.shouldEncodeElementDefault(descriptor, 0) || version != null) {
            // With Json's default encodeDefaults off, null fields are skipped; version "1.4" and
            // versionCode 14 yield {"version":"1.4","versionCode":14}.
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || versionCode != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), versionCode)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || changelog != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), changelog)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || apkUrl != null) {
            // Written under "apk_url" even if it was read as "apkUrl".
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), apkUrl)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || sha256 != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), sha256)
        }
        output.endStructure(descriptor)
    }

    /**
     * FrontendUpdateInfo has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
