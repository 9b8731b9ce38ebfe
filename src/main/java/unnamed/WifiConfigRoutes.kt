package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.sync.Mutex

/**
 * What the /api/wifi handlers share: the Wi-Fi service, and the lock that keeps an access list
 * read-modify-write from interleaving with another.
 */
class WifiConfigRoutes(private val wifiService: WifiService) {
    val mutex = Mutex()

    fun getWifiService(): WifiService = wifiService

    /** GET /module-info: whether the Wi-Fi module is on, and its band (chip1 2.4G, chip2 5G). */
    suspend fun respondModuleInfo(call: ApplicationCall) {
        val info = wifiService.readModuleInfo()
        if (info == null) {
            call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取 WiFi 模块状态")
            return
        }
        call.respond(ResponseFactory.toJsonElement(mapOf("enabled" to (info["wifi_onoff_state"] == "1"), "chip" to info["wifi_chip"])))
    }

    /** Answers {success}. */
    suspend fun respondSuccess(call: ApplicationCall, success: Boolean) {
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to success)))
    }
}
