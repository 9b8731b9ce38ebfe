/*
 * Reads and writes DownsampledPoint as a four-element structure holding a long t and the doubles
 * avg, min and max. All four are declared required, and serialize writes each one unconditionally
 * in index order, so the output always carries every field. deserialize gathers values into locals
 * and a presence bitmask, then passes both to the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.util

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import unnamed.DownsampledPoint

object `DownsampledPoint$$serializer` : GeneratedSerializer<DownsampledPoint> {
    /**
     * Element order here fixes the indices 0 to 3 that childSerializers, deserialize and serialize
     * rely on. None of the elements is optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.util.DownsampledPoint", `DownsampledPoint$$serializer`, 4).apply {
        addElement("t", false)
        addElement("avg", false)
        addElement("min", false)
        addElement("max", false)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        LongSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer
    )
    
    override fun deserialize(decoder: Decoder): DownsampledPoint =
        decoder.beginStructure(descriptor).run {
            var tmp0_t = 0L
            var tmp1_avg = 0.0
            var tmp2_min = 0.0
            var tmp3_max = 0.0
            // Bit n records that element n was read. A point carrying all four fields yields 1 + 2
            // + 4 + 8 = 15, and one missing max yields 7. An absent element keeps its 0L or 0.0
            // starting value.
            val tmpMask = intArrayOf(0)
            var index: Int; 
            // The let block stores the next index and returns it, so the loop stops on -1, the end
            // marker from decodeElementIndex. Any other unlisted index reaches the else branch and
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
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present
            DownsampledPoint(tmpMask[0], tmp0_t, tmp1_avg, tmp2_min, tmp3_max)
        }
    /**
     * No default checks apply here because no element is optional.
     */
    override fun serialize(encoder: Encoder, value: DownsampledPoint) =
        encoder.beginStructure(descriptor).run {
            val tmp0_t = value.t
            val tmp1_avg = value.avg
            val tmp2_min = value.min
            val tmp3_max = value.max
            encodeLongElement(descriptor, 0, tmp0_t)
            encodeDoubleElement(descriptor, 1, tmp1_avg)
            encodeDoubleElement(descriptor, 2, tmp2_min)
            encodeDoubleElement(descriptor, 3, tmp3_max)
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
