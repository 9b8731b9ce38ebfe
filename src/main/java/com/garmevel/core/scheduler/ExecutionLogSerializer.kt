/*
 * Reads and writes ExecutionLog values through kotlinx.serialization using a five-element
 * descriptor whose indices 0 to 4 tie together childSerializers, the decode loop and the encode
 * calls. Decoding accepts elements in any order, records each one read as a bit, and passes that
 * mask with the values to the ExecutionLog constructor. Encoding always writes taskId and success,
 * and writes id, timestamp and output only when their default checks allow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.core.scheduler

import java.util.UUID
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.ExecutionLog

object ExecutionLogSerializer : GeneratedSerializer<ExecutionLog> {
    override val descriptor: SerialDescriptor = run {
        // The true flags mark id, timestamp and output as optional, and taskId and success as
        // required; the order of these calls fixes the indices used below.
        val builder = PluginGeneratedSerialDescriptor("com.garmevel.core.scheduler.ExecutionLog", this, 5)
        builder.addElement("id", true)
        builder.addElement("taskId", false)
        builder.addElement("timestamp", true)
        builder.addElement("success", false)
        builder.addElement("output", true)
        builder
    }

    /**
     * Entries must follow the descriptor's element order, so index 2 is the Long timestamp and
     * index 3 the Boolean success.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        LongSerializer,
        BooleanSerializer,
        StringSerializer
    )

    override fun deserialize(decoder: Decoder): ExecutionLog {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Bit mask of the elements that were present in the input
        var seen = 0
        var success = false
        var id: String? = null
        var taskId: String? = null
        var output: String? = null
        var timestamp = 0L
        // The loop runs until decodeElementIndex returns -1, the library's end-of-structure
        // signal.
        var reading = 1
        while (reading != 0) {
            val index = composite.decodeElementIndex(desc)
            if (index != -1) {
                if (index == 0) {
                    id = composite.decodeStringElement(desc, 0)
                    // Bit k marks element k, so input holding only taskId and success gives seen =
                    // 2 or 8 = 10.
                    seen = seen or 1
                } else if (index == 1) {
                    taskId = composite.decodeStringElement(desc, 1)
                    seen = seen or 2
                } else if (index == 2) {
                    timestamp = composite.decodeLongElement(desc, 2)
                    seen = seen or 4
                } else if (index == 3) {
                    success = composite.decodeBooleanElement(desc, 3)
                    seen = seen or 8
                } else if (index == 4) {
                    output = composite.decodeStringElement(desc, 4)
                    seen = seen or 16
                } else {
                    // Any index outside 0 to 4 stops decoding with an exception.
                    throw UnknownFieldException(index)
                }
            } else {
                reading = 0
            }
        }
        composite.endStructure(desc)
        // Elements that were never read are passed as null, 0L or false, alongside the mask.
        return ExecutionLog(seen, id, taskId, timestamp, success, output)
    }

    override fun serialize(encoder: Encoder, value: ExecutionLog) {
        val log = value
        val id = log.id
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // Defaults are skipped unless the format asks for them
        if (composite.shouldEncodeElementDefault(desc, 0) || !id.equals(UUID.randomUUID().toString().take(8))) {
            composite.encodeStringElement(desc, 0, id)
        }
        val taskId = log.taskId
        val output = log.output
        val timestamp = log.timestamp
        // taskId and success are written every time, matching their required flags in the
        // descriptor.
        composite.encodeStringElement(desc, 1, taskId)
        // The timestamp is compared with the clock reading taken at the moment of encoding.
        if (composite.shouldEncodeElementDefault(desc, 2) || timestamp != System.currentTimeMillis()) {
            composite.encodeLongElement(desc, 2, timestamp)
        }
        composite.encodeBooleanElement(desc, 3, log.success)
        // Output is written when it is not the empty string, or when the format requests defaults.
        if (composite.shouldEncodeElementDefault(desc, 4) || !output.equals("")) {
            composite.encodeStringElement(desc, 4, output)
        }
        composite.endStructure(desc)
    }

    /**
     * Returns the shared empty array, so no type-argument serializers are supplied.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}
