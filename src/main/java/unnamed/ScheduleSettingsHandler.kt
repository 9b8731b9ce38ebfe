/*
 * Handles a request that updates the restart schedule: it reads "enabled" and "time" from the JSON
 * body, passes them to validateAndWrite under RESTART_SCHEDULE, and replies with the outcome. When
 * handleOutOfRange returns true, the handler returns without sending its own reply. Only accepted
 * writes trigger a prefetch of "device:settings" in the upstream cache before the reply.
 */
package unnamed

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class ScheduleSettingsHandler(
    private val owner: ModemDefaults,
) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(
        pipelineContext: PipelineContext<Unit, ApplicationCall>,
        subject: Unit,
    ) {
        val timeDefault = "00:00"

        val json = RequestHelpers.receiveJsonObject(pipelineContext.context)
        // If the key is missing or no boolean can be read from it, enabled falls back to false.
        val enabled = json["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: false
        // A missing key or an explicit JSON null both yield "00:00"; any other primitive's content
        // is used as-is, unchecked here.
        val time = json["time"]?.let { element ->
            val primitive = element.jsonPrimitive
            if (primitive is JsonNull) null else primitive.content
        } ?: timeDefault

        val writer = owner.writer
        val flag = writer.validateAndWrite(
            ConfigKey.RESTART_SCHEDULE,
            mapOf(
                "enabled" to enabled,
                "time" to time
            )
        )

        // Returning here stops a second response from being sent on the same call.
        if (RequestHelpers.handleOutOfRange(pipelineContext.context, flag)) {
            return
        }
        val success = flag.isAccepted()
        if (success) {
            val cache = ModemDefaults.getUpstreamCache(owner)
            cache.prefetch("device:settings")
        }

        val call = pipelineContext.context
        // The submitted values are echoed back even when success is false.
        val body: JsonElement = ResponseFactory.toJsonElement(
            mapOf(
                "success" to success,
                "enabled" to enabled,
                "time" to time
            )
        )
        call.respond(body)
    }
}
