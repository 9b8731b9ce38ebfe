package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/** GET /api/wifi/settings: the Wi-Fi settings as the device holds them. */
class SnapshotRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val settings = service.getWifiService().readSettings()
        if (settings == null) {
            RequestHelpers.respondWithError(context.context, HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取 WiFi 设置", emptyMap())
            return
        }
        context.context.respond(settings)
    }
}
