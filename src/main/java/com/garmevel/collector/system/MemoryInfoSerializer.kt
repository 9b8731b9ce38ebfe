/*
 * Serializes MemoryInfo by hand with kotlinx.serialization, using seven keys: total, used,
 * available, free, buffers, cached and usage_percent. Decoding accepts them in any order and sets
 * one bit per key in a bitmask. It rejects input missing any key, through the library's internal
 * missing-field helper. Encoding always writes all seven keys in descriptor order, so a serialized
 * value decodes back to the same fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.collector.system

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object MemoryInfoSerializer : KSerializer<MemoryInfo> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.garmevel.collector.system.MemoryInfo"
    ) {
        // The descriptor order fixes the indices 0 to 6 used by both decoding and encoding. No
        // element is optional, so reordering or inserting one changes every index and bit below.
        element<Long>("total")
        element<Long>("used")
        element<Long>("available")
        element<Long>("free")
        element<Long>("buffers")
        element<Long>("cached")
        element<Double>("usage_percent")
    }

    override fun deserialize(decoder: Decoder): MemoryInfo {
        return decoder.decodeStructure(descriptor) {
            // Key index i sets bit 1 shl i, so index 0 sets 0x1 and index 6 sets 0x40.
            var seen = 0
            var total = 0L
            var used = 0L
            var available = 0L
            var free = 0L
            var buffers = 0L
            var cached = 0L
            var usagePercent = 0.0
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    // DECODE_DONE ends the loop. Any index outside 0 to 6 raises
                    // UnknownFieldException, and a repeated key overwrites its earlier value.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        total = decodeLongElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        used = decodeLongElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        available = decodeLongElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        free = decodeLongElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        buffers = decodeLongElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        cached = decodeLongElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        usagePercent = decodeDoubleElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // all seven fields are required
            if ((seen and 0x7F) != 0x7F) {
                // 0x7F is the seven low bits. For example, input without cached gives seen = 0x5F,
                // and 0x5F and 0x7F = 0x5F, which is not 0x7F, so cached is reported missing.
                throwMissingFieldException(seen, 0x7F, descriptor)
            }
            // The arguments are passed by position in descriptor order, so they must stay in step
            // with the constructor parameters.
            MemoryInfo(total, used, available, free, buffers, cached, usagePercent)
        }
    }

    override fun serialize(encoder: Encoder, value: MemoryInfo) {
        // Unlike the CPU serializers, nothing is skipped here, so zero values are always written.
        encoder.encodeStructure(descriptor) {
            encodeLongElement(descriptor, 0, value.total)
            encodeLongElement(descriptor, 1, value.used)
            encodeLongElement(descriptor, 2, value.available)
            encodeLongElement(descriptor, 3, value.free)
            encodeLongElement(descriptor, 4, value.buffers)
            encodeLongElement(descriptor, 5, value.cached)
            encodeDoubleElement(descriptor, 6, value.usagePercent)
        }
    }
}
