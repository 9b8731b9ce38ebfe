package com.garmevel.core.scheduler

import java.util.UUID
import unnamed.BooleanSerializer
import unnamed.Decoder
import unnamed.EMPTY_SERIALIZER_ARRAY
import unnamed.Encoder
import unnamed.ExecutionLog
import unnamed.FrpTunnelEntry
import unnamed.GeneratedSerializer
import unnamed.KSerializer
import unnamed.LongSerializer
import unnamed.PluginGeneratedSerialDescriptor
import unnamed.StringSerializer

object ExecutionLogSerializer : GeneratedSerializer<ExecutionLog> {
    override val descriptor: PluginGeneratedSerialDescriptor = run {
        // Element order fixes the indices 0 to 4 used by both methods below. Id, timestamp and
        // output are marked optional; taskId and success must be present.
        val builder = PluginGeneratedSerialDescriptor("com.garmevel.core.scheduler.ExecutionLog", this, 5)
        builder.addElement("id", true)
        builder.addElement("taskId", false)
        builder.addElement("timestamp", true)
        builder.addElement("success", false)
        builder.addElement("output", true)
        builder
    }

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
        var reading = 1
        while (reading != 0) {
            val index = composite.decodeElementIndex(desc)
            // -1 means no elements are left, which ends the loop.
            if (index != -1) {
                if (index == 0) {
                    id = composite.decodeStringElement(desc, 0)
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
                    // An index outside 0 to 4 throws rather than being ignored.
                    FrpTunnelEntry.throwUnknownField(index)
                }
            } else {
                reading = 0
            }
        }
        composite.endStructure(desc)
        return ExecutionLog(seen, id, taskId, timestamp, success, output)
    }

    override fun serialize(encoder: Encoder, value: ExecutionLog) {
        val log = value
        val id = log.id
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // Defaults are skipped unless the format asks for them
        if (composite.e(desc) || !id.equals(UUID.randomUUID().toString().take(8))) {
            composite.encodeStringElement(desc, 0, id)
        }
        val taskId = log.taskId
        val output = log.output
        val timestamp = log.timestamp
        // taskId and success are required, so they are always written.
        composite.encodeStringElement(desc, 1, taskId)
        // Equal only within the same millisecond, so timestamp is nearly always written.
        if (composite.e(desc) || timestamp != System.currentTimeMillis()) {
            composite.encodeLongElement(desc, 2, timestamp)
        }
        composite.encodeBooleanElement(desc, 3, log.success)
        if (composite.e(desc) || !output.equals("")) {
            composite.encodeStringElement(desc, 4, output)
        }
        composite.endStructure(desc)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}
