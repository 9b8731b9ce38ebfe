/*
 * Reads a dial mode from the JSON body, stores it under the connection-mode key, refreshes the
 * cached device settings only when that write succeeds, and replies with the outcome and chosen
 * mode as 200 or 500.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class DialModeHandler(private val owner: ModemDefaults) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.context
        val json = RequestHelpers.receiveJsonObject(call)
        val modeStr = json["mode"]?.jsonPrimitive?.contentOrNull
        val normalized = modeStr?.trim()?.lowercase()
        // A missing, null or unknown mode becomes auto_dial; " Manual " trims and lowercases to
        // manual and so becomes manual_dial.
        val mode = when (normalized) {
            "manual", "manual_dial", "1", "hand" -> "manual_dial"
            else -> "auto_dial"
        }

        val success = owner.writer.writeValue(
            ConfigKey.CONNECTION_MODE, mode
        )
        if (success) {
            owner.getUpstreamCache().prefetch("device:settings")
        }

        val payload = ResponseFactory.toJsonElement(mapOf("success" to success, "mode" to mode))
        val status = if (success) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        call.respond(status, payload)
    }
}
