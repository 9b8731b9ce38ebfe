/*
 * Removes one MAC address from the device's access-control block list in answer to a JSON request.
 * The body's mac is trimmed and required. Reading the list, filtering it and sending it back all
 * run inside service.mutex, so other edits that take the same lock cannot slip in between the read
 * and the write.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.handleBlacklistRemove(service:WifiConfigRoutes) {
   val call = context

    val body = call.receiveJsonObject()
    // A missing, null or whitespace-only mac becomes the empty string and is rejected below with
    // 400.
    val mac =     body["mac"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()

    if (mac.isEmpty()) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "mac is required")
        return
    }

    service.mutex.withLock {
        val wifiService = service.getWifiService()
        var conf = wifiService.getAccessList()
        if (conf == null) {
            call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取接入控制名单")
            return
        }

        val original = conf.blacklist
        // The comparison ignores case, so a body value "AA:BB" removes a stored "aa:bb". Every
        // matching entry is dropped, not just the first.
        val filtered = original.filter { !it.mac.equals(mac, ignoreCase = true) }
        // Nothing matched: report the current configuration unchanged
        if (filtered.size == original.size) {
            val payload: Map<String, Any?> = conf.toConfigMap() + mapOf("success" to true)
            call.respond(ResponseFactory.toJsonElement(payload))
            return
        }

        val wifiServiceLocal = service.getWifiService()
        // Only the block list shrinks; the allow list and mode are sent back as read.
        val result = wifiServiceLocal.sendWifiAcl(filtered, conf.whitelist, conf.mode)
        // handleOutOfRange sees the result first; only when it returns false does respondSuccess
        // report whether the device accepted the new list.
        if (!call.handleOutOfRange(result)) {
            service.respondSuccess(call, result.isAccepted())
        }
    }
}
