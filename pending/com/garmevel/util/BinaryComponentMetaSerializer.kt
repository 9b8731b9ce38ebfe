package com.garmevel.util

import unnamed.BinaryComponentMeta
import unnamed.ClassDescriptor
import unnamed.GenericTypeSerializer
import unnamed.LongSerializer
import unnamed.SerialDescriptor
import unnamed.Serializer
import unnamed.SerializerArrays
import unnamed.StringSerializer
import unnamed.UnknownFieldErrors
import unnamed.ValueReader
import unnamed.ValueWriter

/**
 * Element indices 0..5 follow the addElement order below, and deserialize and serialize both rely
 * on them, so reordering these calls changes the wire mapping.
 */
object `BinaryComponentMeta$$serializer` : GenericTypeSerializer<BinaryComponentMeta> {
    override val descriptor: SerialDescriptor =
        ClassDescriptor("com.garmevel.util.BinaryComponentMeta", `BinaryComponentMeta$$serializer`, 6).apply {
        // Only id is declared required. The other five may be left out when written and filled
        // from the mask on read.
        addElement("id", false)
        addElement("version", true)
        addElement("sha256", true)
        addElement("size", true)
        addElement("source", true)
        addElement("installedAt", true)
    }


    /**
     * Must line up with the descriptor indices: size at 3 and installedAt at 5 are Long, the rest
     * are String.
     */
    override fun childSerializers(): Array<Serializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        StringSerializer,
        LongSerializer
    )

    override fun deserialize(reader: ValueReader): BinaryComponentMeta =
        reader.getCodec(descriptor).run {
            var id: String? = null
            var version: String? = null
            var sha256: String? = null
            var size = 0L
            var installedAt = 0L
            var source: String? = null
            // Bit n is set once element n has been read. For example, reading only id and size
            // gives 0b1001, which is 9.
            val seenMask = intArrayOf(0)
            var finished = false
            while (!finished) {
                // -1 ends the loop, and any index outside 0..5 throws. A repeated index overwrites
                // the earlier value.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> { id = decodeStringElement(descriptor, 0); seenMask[0] = seenMask[0] or (1 shl 0) }
                    1 -> { version = decodeStringElement(descriptor, 1); seenMask[0] = seenMask[0] or (1 shl 1) }
                    2 -> { sha256 = decodeStringElement(descriptor, 2); seenMask[0] = seenMask[0] or (1 shl 2) }
                    3 -> { size = decodeLongElement(descriptor, 3); seenMask[0] = seenMask[0] or (1 shl 3) }
                    4 -> { source = decodeStringElement(descriptor, 4); seenMask[0] = seenMask[0] or (1 shl 4) }
                    5 -> { installedAt = decodeLongElement(descriptor, 5); seenMask[0] = seenMask[0] or (1 shl 5) }
                    -1 -> finished = true
                    else -> UnknownFieldErrors.throwUnknownIndex(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present and which take their defaults
            BinaryComponentMeta(seenMask[0], size, installedAt, id, version, sha256, source)
        }

    override fun serialize(encoder: ValueWriter, value: BinaryComponentMeta) =
        encoder.getCodec(descriptor).run {
            val tmp0_id = value.id
            val tmp1_installedAt = value.installedAt
            val tmp2_source = value.source
            val tmp3_size = value.size
            val tmp4_sha256 = value.sha256
            val tmp5_version = value.version
            encodeStringElement(descriptor, 0, tmp0_id)
            // Each optional element is written only if the format asks for defaults or the value
            // differs from the constant it is compared with.
            if (shouldEncodeDefaults(descriptor) || tmp5_version != """""") {
                encodeStringElement(descriptor, 1, tmp5_version)
            }
            if (shouldEncodeDefaults(descriptor) || tmp4_sha256 != """""") {
                encodeStringElement(descriptor, 2, tmp4_sha256)
            }
            if (shouldEncodeDefaults(descriptor) || tmp3_size != 0L) {
                encodeLongElement(descriptor, 3, tmp3_size)
            }
            // source is compared with "remote", not with an empty string. It is skipped only when
            // it equals "remote" and defaults are not requested.
            if (shouldEncodeDefaults(descriptor) || tmp2_source != """remote""") {
                encodeStringElement(descriptor, 4, tmp2_source)
            }
            if (shouldEncodeDefaults(descriptor) || tmp1_installedAt != 0L) {
                encodeLongElement(descriptor, 5, tmp1_installedAt)
            }
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<Serializer<*>> = SerializerArrays.EMPTY
}
