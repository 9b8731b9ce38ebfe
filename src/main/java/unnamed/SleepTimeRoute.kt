package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class SleepTimeRoute(private val routes: WifiConfigRoutes) {
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke() {
        // Parse and validate request body
        val obj = call.receiveJsonObject()

        // A missing or null time falls back to "0"; the text is passed on unparsed, leaving range
        // checks to the config update.
        val time: String = obj["time"]?.let { val p = it.jsonPrimitive; if (p is JsonNull) null else p.contentOrNull } ?: "0"


        // Execute business logic
        val service = routes.getWifiService()
        val responseResult = service.writer.writeValueDirect(ConfigKey.WIFI_SLEEP_IDLE_MINUTES, time)
        // Check for validation-style error results
        if (call.handleOutOfRange(responseResult)) return

        val success = responseResult.isAccepted()
        // Refreshes only after a successful update, so the next read asks the device; failures
        // answer at once with 500.
        if (success) { service.refresh() }
        val responseStatus = if (success) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        val responseData = ResponseFactory.toJsonElement(mapOf(
            "success" to success,
            "time" to time
        ))

        // Send response
        call.respond(responseStatus, responseData)
    }
}
