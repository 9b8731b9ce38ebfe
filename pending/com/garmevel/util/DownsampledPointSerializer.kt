package com.garmevel.util

import unnamed.ClassDescriptor
import unnamed.DoubleSerializer
import unnamed.DownsampledPoint
import unnamed.GenericTypeSerializer
import unnamed.LongSerializer
import unnamed.SerialDescriptor
import unnamed.Serializer
import unnamed.SerializerArrays
import unnamed.UnknownFieldErrors
import unnamed.ValueReader
import unnamed.ValueWriter

/**
 * All four elements are required, so serialize writes every one of them with no default checks.
 */
object `DownsampledPoint$$serializer` : GenericTypeSerializer<DownsampledPoint> {
    override val descriptor: SerialDescriptor =
        ClassDescriptor("com.garmevel.util.DownsampledPoint", `DownsampledPoint$$serializer`, 4).apply {
        addElement("t", false)
        addElement("avg", false)
        addElement("min", false)
        addElement("max", false)
    }
    /**
     * Order matches the descriptor: t is Long, and avg, min and max are Double.
     */
    override fun childSerializers(): Array<Serializer<*>> = arrayOf(
        LongSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer
    )
    
    override fun deserialize(reader: ValueReader): DownsampledPoint =
        reader.getCodec(descriptor).run {
            var tmp0_t = 0L
            var tmp1_avg = 0.0
            var tmp2_min = 0.0
            var tmp3_max = 0.0
            // Bits 0..3 record which elements were read. A complete point gives 0b1111, which is
            // 15.
            val tmpMask = intArrayOf(0)
            var index: Int; 
            // Reads indices until -1. Indices 0..3 fill t, avg, min and max, and anything else
            // throws.
            while (0.let { index = decodeElementIndex(descriptor); index } != -1) {
                when (index) {
                    0 -> tmp0_t = decodeLongElement(descriptor, 0).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 0) }
                    1 -> tmp1_avg = decodeDoubleElement(descriptor, 1).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 1) }
                    2 -> tmp2_min = decodeDoubleElement(descriptor, 2).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 2) }
                    3 -> tmp3_max = decodeDoubleElement(descriptor, 3).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 3) }
                    else -> UnknownFieldErrors.throwUnknownIndex(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present
            DownsampledPoint(tmpMask[0], tmp0_t, tmp1_avg, tmp2_min, tmp3_max)
        }
    override fun serialize(encoder: ValueWriter, value: DownsampledPoint) =
        encoder.getCodec(descriptor).run {
            val tmp0_t = value.t
            val tmp1_avg = value.avg
            val tmp2_min = value.min
            val tmp3_max = value.max
            // Written in index order 0..3, the same order as the descriptor.
            encodeLongElement(descriptor, 0, tmp0_t)
            encodeDoubleElement(descriptor, 1, tmp1_avg)
            encodeDoubleElement(descriptor, 2, tmp2_min)
            encodeDoubleElement(descriptor, 3, tmp3_max)
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<Serializer<*>> = SerializerArrays.EMPTY
}
