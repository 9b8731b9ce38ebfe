package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.contentOrNull

/** POST /api/wifi/acl/block: body mac (and name) adds the device to the block list. */
class AccessBlockRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        val mac = body["mac"]?.jsonPrimitiveOrNull?.contentOrNull?.trim().orEmpty()
        val name = body["name"]?.jsonPrimitiveOrNull?.contentOrNull?.trim().orEmpty()
        if (mac.isEmpty()) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "mac is required")
            return
        }
        // Read through send under the same lock as unblock, so neither writes back a stale list.
        service.mutex.withLock {
            val wifi = service.getWifiService()
            val conf = wifi.getAccessList()
            if (conf == null) {
                call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取接入控制名单")
                return
            }
            // Already blocked: report the current configuration unchanged.
            if (conf.blacklist.any { it.mac.equals(mac, ignoreCase = true) }) {
                call.respond(ResponseFactory.toJsonElement(conf.toConfigMap() + mapOf("success" to true)))
                return
            }
            val result = wifi.sendWifiAcl(conf.blacklist + MacEntry(mac, name), conf.whitelist, conf.mode)
            if (!call.handleOutOfRange(result)) {
                service.respondSuccess(call, result.isAccepted())
            }
        }
    }
}
