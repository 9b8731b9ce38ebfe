/*
 * Converts PushNotification to and from a six-element structure whose first four string elements
 * (type, level, title and message) are required and always written. timestamp and extra are
 * optional. Decoding records which of them were present in a bitmask handed to the constructor,
 * and encoding may skip them depending on their value and the format's default setting. The
 * serializer for the extra map comes from entry 5 of PushNotification.lazySerializers.
 * childSerializers and both the encode and decode paths read that entry, so it must stay in step
 * with element 5.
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
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.PushNotification

object `PushNotification$$serializer` : GeneratedSerializer<PushNotification> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.util.PushNotification", `PushNotification$$serializer`, 6).apply {
        addElement("type", false)
        addElement("level", false)
        addElement("title", false)
        addElement("message", false)
        addElement("timestamp", true)
        addElement("extra", true)
    }

    /**
     * The map serializer at index 5 is the same table entry that deserialize and serialize use,
     * which keeps all three consistent.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        PushNotification.lazySerializers[5].value
    )

    override fun deserialize(decoder: Decoder): PushNotification =
        decoder.beginStructure(descriptor).run {
            val _childSerializers_cached = PushNotification.lazySerializers
            var type: String? = null
            var level: String? = null
            var title: String? = null
            var message: String? = null
            var timestamp = 0L
            var extra: Map<String, String>? = null
            // Bit n marks element n as read. A message with all four required strings and extra
            // but no timestamp gives 1 + 2 + 4 + 8 + 32 = 47.
            val seenMask = intArrayOf(0)
            var finished = false
            while (!finished) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        type = decodeStringElement(descriptor, 0)
                        seenMask[0] = seenMask[0] or (1 shl 0)
                    }
                    1 -> {
                        level = decodeStringElement(descriptor, 1)
                        seenMask[0] = seenMask[0] or (1 shl 1)
                    }
                    2 -> {
                        title = decodeStringElement(descriptor, 2)
                        seenMask[0] = seenMask[0] or (1 shl 2)
                    }
                    3 -> {
                        message = decodeStringElement(descriptor, 3)
                        seenMask[0] = seenMask[0] or (1 shl 3)
                    }
                    4 -> {
                        timestamp = decodeLongElement(descriptor, 4)
                        seenMask[0] = seenMask[0] or (1 shl 4)
                    }
                    5 -> {
                        // The map decoded so far is passed as the previous value, which is null on
                        // the first occurrence. The result is cast to Map<String, String>? to fit
                        // the local.
                        extra = decodeSerializableElement(descriptor, 5, _childSerializers_cached[5].value, extra) as Map<String, String>?
                        seenMask[0] = seenMask[0] or (1 shl 5)
                    }
                    -1 -> finished = true
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present and which take their defaults
            PushNotification(seenMask[0], type, level, title, message, timestamp, extra)
        }

    override fun serialize(encoder: Encoder, value: PushNotification) =
        encoder.beginStructure(descriptor).run {
            val _childSerializers_cached = PushNotification.lazySerializers
            val tmp0_type = value.type
            val tmp1_extra = value.extra
            val tmp2_timestamp = value.timestamp
            encodeStringElement(descriptor, 0, tmp0_type)
            // level, title and message are read straight from value and written unconditionally,
            // as required elements.
            encodeStringElement(descriptor, 1, value.level)
            encodeStringElement(descriptor, 2, value.title)
            encodeStringElement(descriptor, 3, value.message)
            if (shouldEncodeElementDefault(descriptor, 4) || tmp2_timestamp != System.currentTimeMillis()) {
                encodeLongElement(descriptor, 4, tmp2_timestamp)
            }
            // With default encoding off, an extra equal to an empty map is left out. A map with
            // any entry is written through the table's serializer.
            if (shouldEncodeElementDefault(descriptor, 5) || tmp1_extra != emptyMap<String, String>()) {
                encodeSerializableElement(descriptor, 5, _childSerializers_cached[5].value, tmp1_extra)
            }
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
