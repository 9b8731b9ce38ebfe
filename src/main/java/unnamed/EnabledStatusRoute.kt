package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/** POST /api/wifi/enable: body enabled turns the Wi-Fi module on (on the band it was on) or off. */
class EnabledStatusRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull
        if (enabled == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "enabled is required", emptyMap())
            return
        }
        val wifi = service.getWifiService()
        val state = DeviceCommandHelper(0).detectChip(enabled, { wifi.readModuleInfo()?.get("wifi_chip") }) {
            AppLog.warn("WifiRoutes", it)
        }
        val result = wifi.writer.validateAndWrite(ConfigKey.WIFI_SWITCH, state)
        if (RequestHelpers.handleOutOfRange(call, result)) return
        if (result.isAccepted()) wifi.refresh()
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to result.isAccepted(), "enabled" to enabled)))
    }
}
