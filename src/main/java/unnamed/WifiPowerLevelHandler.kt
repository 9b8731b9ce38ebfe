/*
 * Sets the Wi-Fi power level from the JSON field "level". It validates the value to 0..2 and
 * writes it directly through the Wi-Fi service's writer. The service is refreshed only when the
 * write is accepted.
 */
package unnamed

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.JsonElement
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class WifiPowerLevelHandler(private val configRoutes: WifiConfigRoutes) {
    suspend fun handle(pipeline: PipelineContext<kotlin.Unit, ApplicationCall>) {
        val context = pipeline.context
        val obj = RequestHelpers.receiveJsonObject(context)
        // A missing or non-integer level falls back to 2, so an empty body sets level 2.
        val powerLevel = (obj.get("level") as JsonElement?)?.let { it.jsonPrimitive.intOrNull } ?: 2

        // For example, level 3 or -1 gets a 400 and nothing is written.
        if (powerLevel < 0 || powerLevel >= 3) {
            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "level must be 0-2", emptyMap())
            return
        }

        val result = this.configRoutes.getWifiService().writer.writeValueDirect(ConfigKey.WIFI_POWER, powerLevel)
        // When handleOutOfRange returns true, this handler sends nothing further.
        if (!RequestHelpers.handleOutOfRange(context, result)) {
            val success = result.isAccepted()
            if (success) {
                this.configRoutes.getWifiService().refresh()
            }
            val mapOf = mapOf(
                Pair("success", success),
                Pair("level", Integer.valueOf(powerLevel))
            )
            val inputObj = ResponseFactory.toJsonElement(mapOf)
            // This also runs for a rejected write, sending success false with the default status.
            context.respond(inputObj)
        }
    }
}
