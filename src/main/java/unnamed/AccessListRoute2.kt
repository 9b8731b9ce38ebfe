/*
 * Empties the device's first access list while sending its current whitelist and mode back
 * unchanged, and refuses with 503 when the current list cannot be read.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.AccessListRoute2(self: WifiConfigRoutes) {
    val call = context
    val wifi = self.getWifiService()
    val cfg = wifi.getAccessList()
    // Stopping here keeps the whitelist from being overwritten when the device gives no data.
    if (cfg == null) {
        call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取接入控制名单，已取消清空操作（避免误清白名单）", emptyMap())
        return
    }
    val updated: ApplicationFailure = wifi.sendWifiAcl(emptyList(), cfg.whitelist, cfg.mode)
    if (call.handleOutOfRange(updated)) return
    self.respondSuccess(call, updated.isAccepted())
}
