package unnamed

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The modem's mobile data connection and the Wi-Fi network name it serves. */
class ConnectionMonitor(private val modem: ModemDefaults) {

    suspend fun isConnected(): Boolean =
        modem.client.queryRaw(listOf("ppp_status"))?.get("ppp_status")?.jsonPrimitive?.contentOrNull == "ppp_connected"

    suspend fun currentSsid(): String =
        modem.client.queryRaw(listOf("SSID1"))?.get("SSID1")?.jsonPrimitive?.contentOrNull ?: ""
}
