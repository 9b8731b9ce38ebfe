/*
 * Serializes CpuInfo by hand with kotlinx.serialization. It reads usage_percent, core_count, the
 * cores list and an optional temperature in any order, and records each key in a bitmask. It
 * requires the first three keys and lets temperature default to 0.0. Each list element goes
 * through CpuCoreSerializer, so each core's own required-field rules apply inside the list.
 * Encoding leaves out temperature when it is exactly 0.0, unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.collector.system

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CpuInfoSerializer : KSerializer<CpuInfo> {
    override val descriptor = buildClassSerialDescriptor("com.garmevel.collector.system.CpuInfo") {
        element<Double>("usage_percent")
        element<Int>("core_count")
        // This descriptor comes from the same list serializer used in both directions, so the
        // element shape stays in step with CpuCoreSerializer.
        element("cores", ListSerializer(CpuCoreSerializer).descriptor)
        element<Double>("temperature", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): CpuInfo {
        return decoder.decodeStructure(descriptor) {
            var seen = 0
            var usagePercent = 0.0
            var coreCount = 0
            // Stays null until the cores key is read. The bitmask check below throws before the !!
            // whenever bit 4 is not set.
            var cores: List<CpuCore>? = null
            // Used when the temperature key is absent.
            var temperature = 0.0
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        usagePercent = decodeDoubleElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        coreCount = decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        // The value read so far is passed in as the previous value for the decoder
                        // to use if cores appears again.
                        cores = decodeSerializableElement(descriptor, 2, ListSerializer(CpuCoreSerializer), cores)
                        seen = seen or 4
                    }
                    3 -> {
                        temperature = decodeDoubleElement(descriptor, 3)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // usage_percent, core_count and cores are required
            if ((seen and 0b111) != 0b111) {
                // For example, input without cores gives seen = 0b1011, and 0b1011 and 0b111 =
                // 0b011, which is not 0b111, so the exception is thrown. temperature, bit 8, is
                // not part of the mask.
                throwMissingFieldException(seen, 0b111, descriptor)
            }
            CpuInfo(usagePercent, coreCount, cores!!, temperature)
        }
    }

    override fun serialize(encoder: Encoder, value: CpuInfo) {
        encoder.encodeStructure(descriptor) {
            encodeDoubleElement(descriptor, 0, value.usagePercent)
            encodeIntElement(descriptor, 1, value.coreCount)
            encodeSerializableElement(descriptor, 2, ListSerializer(CpuCoreSerializer), value.cores)
            // Double.compareTo separates -0.0 from 0.0 and treats NaN as unequal to 0.0, so only
            // positive zero is skipped. A -0.0 or NaN reading is still written.
            if (shouldEncodeElementDefault(descriptor, 3) || value.temperature.compareTo(0.0) != 0) {
                encodeDoubleElement(descriptor, 3, value.temperature)
            }
        }
    }
}
