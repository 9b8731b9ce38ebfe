// The plugin-generated descriptor and primitive serializers of kotlinx.serialization are @PublishedApi internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.controller.system

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.DownloadTask2

/**
 * Converts DownloadTask2 objects to and from kotlinx.serialization encoders and decoders through
 * an 18-element descriptor whose indices link names, child serializers, encode branches and decode
 * cases. serialize writes an element only when the format forces defaults or the value differs
 * from a literal default; error and gid are nullable and use the nullable-element calls.
 * deserialize gathers the present elements into locals plus one Int mask and passes the mask and
 * all raw locals to a DownloadTask2 constructor, so this file does not fill in defaults for absent
 * elements when decoding.
 */
object `DownloadManager$DownloadTask$$serializer` : GeneratedSerializer<Any?> {
    /**
     * The count 18 must match the number of addElement calls, the size of childSerializers and the
     * highest mask bit, 0x20000 for index 17. Every element is optional, so any of them may be
     * missing from the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.controller.system.DownloadManager.DownloadTask", this, 18).apply {
        addElement("id", isOptional = true)
        addElement("url", isOptional = true)
        addElement("fileName", isOptional = true)
        addElement("savePath", isOptional = true)
        addElement("totalSize", isOptional = true)
        addElement("downloadedBytes", isOptional = true)
        addElement("progress", isOptional = true)
        addElement("speed", isOptional = true)
        addElement("status", isOptional = true)
        addElement("error", isOptional = true)
        addElement("createdAt", isOptional = true)
        addElement("completedAt", isOptional = true)
        addElement("engine", isOptional = true)
        addElement("protocol", isOptional = true)
        addElement("gid", isOptional = true)
        addElement("connections", isOptional = true)
        addElement("seeders", isOptional = true)
        addElement("uploadSpeed", isOptional = true)
    }

    /**
     * Serializers are listed in index order. Indices 9 and 14 are nullable String serializers,
     * matching error and gid; every other String element is non-null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = Array(18) { id ->
        when (id) {
            0 -> StringSerializer
            1 -> StringSerializer
            2 -> StringSerializer
            3 -> StringSerializer
            4 -> LongSerializer
            5 -> LongSerializer
            6 -> FloatSerializer
            7 -> LongSerializer
            8 -> StringSerializer
            9 -> StringSerializer.nullable
            10 -> LongSerializer
            11 -> LongSerializer
            12 -> StringSerializer
            13 -> StringSerializer
            14 -> StringSerializer.nullable
            15 -> IntSerializer
            16 -> IntSerializer
            17 -> LongSerializer
            else -> error("unexpected element id: $id")
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY

    override fun serialize(encoder: Encoder, value: Any?) {
        // The cast throws before beginStructure for any value that is not a DownloadTask2, so
        // nothing has been written when it fails.
        value as DownloadTask2
        val id: String = value.id
        val url: String = value.url
        val fileName: String = value.fileName
        val savePath: String = value.savePath
        val totalSize: Long = value.totalSize
        val downloadedBytes: Long = value.downloadedBytes
        val progress: Float = value.progress
        val speed: Long = value.speed
        val status: String = value.status
        val error: String? = value.error
        val createdAt: Long = value.createdAt
        val completedAt: Long = value.completedAt
        val engine: String = value.engine
        val protocol: String = value.protocol
        val gid: String? = value.gid
        val connections: Int = value.connections
        val seeders: Int = value.seeders
        val uploadSpeed: Long = value.uploadSpeed
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // id, url, fileName and savePath default to the empty string, so any non-empty value is
        // written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || id != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, id)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || url != "") {
            compositeEncoder.encodeStringElement(descriptor, 1, url)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || fileName != "") {
            compositeEncoder.encodeStringElement(descriptor, 2, fileName)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || savePath != "") {
            compositeEncoder.encodeStringElement(descriptor, 3, savePath)
        }
        // totalSize defaults to -1 rather than 0. With defaults skipped, a size of 0 is written
        // and -1 is left out.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || totalSize != -1L) {
            compositeEncoder.encodeLongElement(descriptor, 4, totalSize)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || downloadedBytes != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 5, downloadedBytes)
        }
        // The Float progress is compared to 0.0 with compareTo, so a progress of exactly 0.0 is
        // omitted unless defaults are forced.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || progress.compareTo(0.0f) != 0) {
            compositeEncoder.encodeFloatElement(descriptor, 6, progress)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || speed != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 7, speed)
        }
        // status is written unless it equals "pending".
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || status != "pending") {
            compositeEncoder.encodeStringElement(descriptor, 8, status)
        }
        // Nullable elements default to null. A non-null string is written; a null is written only
        // when the format forces defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || error != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 9, StringSerializer, error)
        }
        // createdAt is compared with a fresh System.currentTimeMillis() reading taken during this
        // check. It is left out only if it equals that reading; a timestamp set 1000 ms earlier is
        // written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || createdAt != System.currentTimeMillis()) {
            compositeEncoder.encodeLongElement(descriptor, 10, createdAt)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || completedAt != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 11, completedAt)
        }
        // engine and protocol are compared with "aria2" and "http" in the same way.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || engine != "aria2") {
            compositeEncoder.encodeStringElement(descriptor, 12, engine)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || protocol != "http") {
            compositeEncoder.encodeStringElement(descriptor, 13, protocol)
        }
        // gid follows the same nullable rule as error at index 9.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || gid != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 14, StringSerializer, gid)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || connections != 0) {
            compositeEncoder.encodeIntElement(descriptor, 15, connections)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || seeders != 0) {
            compositeEncoder.encodeIntElement(descriptor, 16, seeders)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || uploadSpeed != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 17, uploadSpeed)
        }
        // Closes the structure after all 18 conditional writes.
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Calls decodeElementIndex until DECODE_DONE, storing each element in a local and setting bit
     * (1 shl index) in bitMask0. The mask and the locals then go to the constructor. For example,
     * input holding only url gives mask 0x2: id stays null, totalSize is passed as 0, and both of
     * their bits are clear.
     */
    override fun deserialize(decoder: Decoder): Any? {
        val descriptor: SerialDescriptor = descriptor
        val codec = decoder.beginStructure(descriptor)
        // 18 bits, 0x1 through 0x20000, fit in one Int.
        var bitMask0 = 0
        // String locals stay null when their element is absent, and they are passed to the
        // constructor that way together with a clear bit.
        var id: String? = null
        var url: String? = null
        var fileName: String? = null
        var savePath: String? = null
        // This placeholder 0 differs from the -1 that serialize treats as default. For an absent
        // totalSize it is passed with bit 0x10 clear.
        var totalSize: Long = 0L
        var downloadedBytes: Long = 0L
        var progress: Float = 0.0f
        var speed: Long = 0L
        var status: String? = null
        var error: String? = null
        var createdAt: Long = 0L
        var completedAt: Long = 0L
        var engine: String? = null
        var protocol: String? = null
        var gid: String? = null
        var connections: Int = 0
        var seeders: Int = 0
        var uploadSpeed: Long = 0L
        var running = true
        while (running) {
            // Elements may arrive in any order. A repeated index overwrites the earlier value and
            // leaves its bit set.
            when (val index = codec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> running = false
                0 -> {
                    id = codec.decodeStringElement(descriptor, 0)
                    // Each bit equals 1 shl index. Index 0 gives 0x1 and index 17 gives 0x20000.
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    url = codec.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    fileName = codec.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    savePath = codec.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    totalSize = codec.decodeLongElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    downloadedBytes = codec.decodeLongElement(descriptor, 5)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    progress = codec.decodeFloatElement(descriptor, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    speed = codec.decodeLongElement(descriptor, 7)
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    status = codec.decodeStringElement(descriptor, 8)
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    // The current value, null on the first read, is passed as the previous value.
                    // A decoded null is stored with bit 0x200 set, so an explicit null and a
                    // missing element end up with different masks.
                    error = codec.decodeNullableSerializableElement(descriptor, 9, StringSerializer, error)
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    createdAt = codec.decodeLongElement(descriptor, 10)
                    bitMask0 = bitMask0 or 0x400
                }
                11 -> {
                    completedAt = codec.decodeLongElement(descriptor, 11)
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    engine = codec.decodeStringElement(descriptor, 12)
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    protocol = codec.decodeStringElement(descriptor, 13)
                    bitMask0 = bitMask0 or 0x2000
                }
                14 -> {
                    // gid is decoded the same way as error, so an explicit null sets bit 0x4000.
                    gid = codec.decodeNullableSerializableElement(descriptor, 14, StringSerializer, gid)
                    bitMask0 = bitMask0 or 0x4000
                }
                15 -> {
                    connections = codec.decodeIntElement(descriptor, 15)
                    bitMask0 = bitMask0 or 0x8000
                }
                16 -> {
                    seeders = codec.decodeIntElement(descriptor, 16)
                    bitMask0 = bitMask0 or 0x10000
                }
                17 -> {
                    uploadSpeed = codec.decodeLongElement(descriptor, 17)
                    bitMask0 = bitMask0 or 0x20000
                }
                else -> {
                    // An index outside 0 to 17 stops decoding with UnknownFieldException, and no
                    // task is built.
                    throw UnknownFieldException(index)
                }
            }
        }
        // endStructure runs after the loop and before construction, so a failure here means no
        // task is returned.
        codec.endStructure(descriptor)
        // The mask comes first, followed by all 18 locals in descriptor order. Changing the order
        // or count of elements requires this argument list to change the same way.
        return DownloadTask2(bitMask0, id, url, fileName, savePath, totalSize, downloadedBytes, progress, speed, status, error, createdAt, completedAt, engine, protocol, gid, connections, seeders, uploadSpeed)
    }
}
