/*
 * Converts StorageSource values to and from a kotlinx.serialization format as a structure of
 * twenty named elements: connection, credential, path, TLS and storage settings, plus a timeout
 * and an enabled flag. The descriptor fixes each element's name and index, and childSerializers
 * gives the matching primitive serializer for each index. Both deserialize and serialize address
 * elements by those same indices, so all three lists must stay aligned. Decoding accepts elements
 * in any order and passes a bit mask of the ones it read to the StorageSource constructor, while
 * encoding skips values that match their comparison literals unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.api.files

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import unnamed.StorageSource

/**
 * Opting in is needed because GeneratedSerializer and PluginGeneratedSerialDescriptor belong to
 * the library's internal serialization API, and the file-level suppression lets the code reach
 * those members.
 */
@OptIn(InternalSerializationApi::class)
object StorageSourceConfigSerializer : GeneratedSerializer<StorageSource> {
    /**
     * The serial name recorded here is com.garmevel.api.files.StorageSourceConfig. The final
     * argument, 20, is the element count and must equal the number of addElement calls below.
     * Every element is marked optional, so input may leave out any of them.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.api.files.StorageSourceConfig", this, 20).apply {
            // The order of these calls sets the indices used everywhere else: id is 0, port is 4,
            // useTls is 8, region is 15 and enabled is 19.
            addElement("id", true)
            addElement("label", true)
            addElement("protocol", true)
            addElement("host", true)
            addElement("port", true)
            addElement("username", true)
            addElement("password", true)
            addElement("basePath", true)
            addElement("useTls", true)
            addElement("passive", true)
            addElement("encoding", true)
            addElement("trustAllCerts", true)
            addElement("domain", true)
            addElement("share", true)
            addElement("bucket", true)
            addElement("region", true)
            addElement("endpoint", true)
            addElement("pathStyle", true)
            addElement("timeoutSec", true)
            addElement("enabled", true)
        }

    /**
     * Returns serializers in descriptor order: Int at indices 4 and 18, Boolean at 8, 9, 11, 17
     * and 19, and String everywhere else. Adding or moving an element means changing this array,
     * the descriptor and both methods together.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(), String.serializer(), String.serializer(), String.serializer(), Int.serializer(),
            String.serializer(), String.serializer(), String.serializer(), Boolean.serializer(), Boolean.serializer(),
            String.serializer(), Boolean.serializer(), String.serializer(), String.serializer(), String.serializer(),
            String.serializer(), String.serializer(), Boolean.serializer(), Int.serializer(), Boolean.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): StorageSource {
        // Elements that never appear keep these placeholders: null for strings, and 0 or false for
        // numbers and flags. The mask tells the constructor which fields were actually read.
        var id: String? = null
        var label: String? = null
        var protocol: String? = null
        var host: String? = null
        var port: Int = 0
        var username: String? = null
        var password: String? = null
        var basePath: String? = null
        var useTls: Boolean = false
        var passive: Boolean = false
        var encoding: String? = null
        var trustAllCerts: Boolean = false
        var domain: String? = null
        var share: String? = null
        var bucket: String? = null
        var region: String? = null
        var endpoint: String? = null
        var pathStyle: Boolean = false
        var timeoutSec: Int = 0
        var enabled: Boolean = false
        // beginStructure must run before any element is decoded, and the endStructure call below
        // closes it.
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        // The loop flag drops to 0 only when decodeElementIndex returns -1, which marks the end of
        // the structure.
        var cycle: Int = 1
        // Bit mask of the elements that were present in the input
        var i: Int = 0
        while (cycle != 0) {
            val codec_element = composite.decodeElementIndex(descriptor)
            // Any index outside 0..19, such as the decoder's code for an unrecognised name,
            // reaches UnknownFieldException and aborts decoding.
            when (codec_element) {
                -1 -> cycle = 0
                0 -> {
                    id = composite.decodeStringElement(descriptor, 0)
                    // Each branch sets bit 1 shl index. For example, input holding only host and
                    // port gives 0x08 or 0x10 = 0x18, and all twenty elements give 0xFFFFF.
                    i = i or 0x00000001
                }
                1 -> {
                    label = composite.decodeStringElement(descriptor, 1)
                    i = i or 0x00000002
                }
                2 -> {
                    protocol = composite.decodeStringElement(descriptor, 2)
                    i = i or 0x00000004
                }
                3 -> {
                    host = composite.decodeStringElement(descriptor, 3)
                    i = i or 0x00000008
                }
                4 -> {
                    port = composite.decodeIntElement(descriptor, 4)
                    i = i or 0x00000010
                }
                5 -> {
                    username = composite.decodeStringElement(descriptor, 5)
                    i = i or 0x00000020
                }
                6 -> {
                    password = composite.decodeStringElement(descriptor, 6)
                    i = i or 0x00000040
                }
                7 -> {
                    basePath = composite.decodeStringElement(descriptor, 7)
                    i = i or 0x00000080
                }
                8 -> {
                    useTls = composite.decodeBooleanElement(descriptor, 8)
                    i = i or 0x00000100
                }
                9 -> {
                    passive = composite.decodeBooleanElement(descriptor, 9)
                    i = i or 0x00000200
                }
                10 -> {
                    encoding = composite.decodeStringElement(descriptor, 10)
                    i = i or 0x00000400
                }
                11 -> {
                    trustAllCerts = composite.decodeBooleanElement(descriptor, 11)
                    i = i or 0x00000800
                }
                12 -> {
                    domain = composite.decodeStringElement(descriptor, 12)
                    i = i or 0x00001000
                }
                13 -> {
                    share = composite.decodeStringElement(descriptor, 13)
                    i = i or 0x00002000
                }
                14 -> {
                    bucket = composite.decodeStringElement(descriptor, 14)
                    i = i or 0x00004000
                }
                15 -> {
                    region = composite.decodeStringElement(descriptor, 15)
                    i = i or 0x00008000
                }
                16 -> {
                    endpoint = composite.decodeStringElement(descriptor, 16)
                    i = i or 0x00010000
                }
                17 -> {
                    pathStyle = composite.decodeBooleanElement(descriptor, 17)
                    i = i or 0x00020000
                }
                18 -> {
                    timeoutSec = composite.decodeIntElement(descriptor, 18)
                    i = i or 0x00040000
                }
                19 -> {
                    enabled = composite.decodeBooleanElement(descriptor, 19)
                    i = i or 0x00080000
                }
                else -> throw UnknownFieldException(codec_element)
            }
        }

        // Closing the structure lets the format finish reading the object before the value is
        // built.
        composite.endStructure(descriptor)

        // The mask comes first, followed by the twenty values in descriptor order as positional
        // constructor arguments.
        return StorageSource(i, id, label, protocol, host, port, username, password, basePath, useTls, passive, encoding, trustAllCerts, domain, share, bucket, region, endpoint, pathStyle, timeoutSec, enabled)
    }

    /**
     * Writes an element when the format requests defaults for it or when its value differs from
     * the literal it is compared with here.
     */
    override fun serialize(encoder: Encoder, value: StorageSource) {
        val enabled = value.enabled
        val timeoutSec = value.timeoutSec
        val pathStyle = value.pathStyle
        val endpoint = value.endpoint
        val region = value.region
        val bucket = value.bucket
        val share = value.share
        val domain = value.domain
        val trustAllCerts = value.trustAllCerts
        val encoding = value.encoding
        val passive = value.passive
        val useTls = value.useTls
        val basePath = value.basePath
        val password = value.password
        val username = value.username
        val port = value.port
        val host = value.host
        val protocol = value.protocol
        val label = value.label
        val id = value.id
        val output: CompositeEncoder = encoder.beginStructure(descriptor)

        // With JSON's default settings, consider a value with empty strings, port 0, basePath "/",
        // passive true, encoding "UTF-8", region "us-east-1", pathStyle true, timeoutSec 15,
        // enabled true, and useTls and trustAllCerts false. That value encodes as {}.
        if (output.shouldEncodeElementDefault(descriptor, 0) || id != "") {
            output.encodeStringElement(descriptor, 0, id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || label != "") {
            output.encodeStringElement(descriptor, 1, label)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || protocol != "") {
            output.encodeStringElement(descriptor, 2, protocol)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || host != "") {
            output.encodeStringElement(descriptor, 3, host)
        }
        // Under those settings port 0 is left out, and it decodes back to the 0 placeholder.
        if (output.shouldEncodeElementDefault(descriptor, 4) || port != 0) {
            output.encodeIntElement(descriptor, 4, port)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || username != "") {
            output.encodeStringElement(descriptor, 5, username)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || password != "") {
            output.encodeStringElement(descriptor, 6, password)
        }
        // basePath is compared with "/" rather than the empty string, so "/" is omitted while ""
        // is written.
        if (output.shouldEncodeElementDefault(descriptor, 7) || basePath != "/") {
            output.encodeStringElement(descriptor, 7, basePath)
        }
        // For useTls and trustAllCerts the skipped value is false, so each appears only when true,
        // unless defaults are requested.
        if (output.shouldEncodeElementDefault(descriptor, 8) || useTls) {
            output.encodeBooleanElement(descriptor, 8, useTls)
        }
        // passive, pathStyle and enabled are the reverse: they are skipped when true and written
        // when false.
        if (output.shouldEncodeElementDefault(descriptor, 9) || !passive) {
            output.encodeBooleanElement(descriptor, 9, passive)
        }
        // encoding and region are compared case-sensitively with "UTF-8" and "us-east-1", so a
        // value such as "utf-8" is written.
        if (output.shouldEncodeElementDefault(descriptor, 10) || encoding != "UTF-8") {
            output.encodeStringElement(descriptor, 10, encoding)
        }
        if (output.shouldEncodeElementDefault(descriptor, 11) || trustAllCerts) {
            output.encodeBooleanElement(descriptor, 11, trustAllCerts)
        }
        if (output.shouldEncodeElementDefault(descriptor, 12) || domain != "") {
            output.encodeStringElement(descriptor, 12, domain)
        }
        if (output.shouldEncodeElementDefault(descriptor, 13) || share != "") {
            output.encodeStringElement(descriptor, 13, share)
        }
        if (output.shouldEncodeElementDefault(descriptor, 14) || bucket != "") {
            output.encodeStringElement(descriptor, 14, bucket)
        }
        if (output.shouldEncodeElementDefault(descriptor, 15) || region != "us-east-1") {
            output.encodeStringElement(descriptor, 15, region)
        }
        if (output.shouldEncodeElementDefault(descriptor, 16) || endpoint != "") {
            output.encodeStringElement(descriptor, 16, endpoint)
        }
        if (output.shouldEncodeElementDefault(descriptor, 17) || !pathStyle) {
            output.encodeBooleanElement(descriptor, 17, pathStyle)
        }
        // timeoutSec is omitted only at 15; any other number, 0 included, is written.
        if (output.shouldEncodeElementDefault(descriptor, 18) || timeoutSec != 15) {
            output.encodeIntElement(descriptor, 18, timeoutSec)
        }
        if (output.shouldEncodeElementDefault(descriptor, 19) || !enabled) {
            output.encodeBooleanElement(descriptor, 19, enabled)
        }

        output.endStructure(descriptor)
    }

    /**
     * The type has no type parameters, so the interface's default result is returned unchanged.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
