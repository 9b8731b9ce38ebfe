/*
 * Serializes CpuCore by hand with kotlinx.serialization, under the keys core, freq_mhz and
 * freq_display. Decoding accepts the keys in any order, marks each one read in a bitmask, and then
 * requires core and freq_mhz. freq_display falls back to an empty string. Encoding always writes
 * the first two keys and writes freq_display only when it is non-empty or the format asks for
 * defaults. CpuInfoSerializer uses this object for each element of its cores list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.collector.system

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CpuCoreSerializer : KSerializer<CpuCore> {
    override val descriptor = buildClassSerialDescriptor("com.garmevel.collector.system.CpuCore") {
        element<Int>("core")
        element<Double>("freq_mhz")
        element<String>("freq_display", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): CpuCore {
        return decoder.decodeStructure(descriptor) {
            // Bit 1 marks core, bit 2 marks freq_mhz and bit 4 marks freq_display, matching
            // descriptor indices 0, 1 and 2.
            var seen = 0
            var core = 0
            var freqMhz = 0.0
            // Used when the freq_display key is absent.
            var freqDisplay = ""
            loop@ while (true) {
                // Keys arrive in input order. If a key repeats, its later value overwrites the
                // earlier one. Any index outside 0 to 2 raises UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        core = decodeIntElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        freqMhz = decodeDoubleElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        freqDisplay = decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // core and freq_mhz are required
            if ((seen and 0b11) != 0b11) {
                // For example, input with only core gives seen = 1, and 1 and 3 = 1, which is not
                // 3, so freq_mhz is reported missing.
                throwMissingFieldException(seen, 0b11, descriptor)
            }
            CpuCore(core, freqMhz, freqDisplay)
        }
    }

    override fun serialize(encoder: Encoder, value: CpuCore) {
        encoder.encodeStructure(descriptor) {
            encodeIntElement(descriptor, 0, value.core)
            encodeDoubleElement(descriptor, 1, value.freqMhz)
            // With default settings, a core whose freqDisplay is "" is written as just core and
            // freq_mhz.
            if (shouldEncodeElementDefault(descriptor, 2) || value.freqDisplay != "") {
                encodeStringElement(descriptor, 2, value.freqDisplay)
            }
        }
    }
}
