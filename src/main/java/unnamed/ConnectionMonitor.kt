package unnamed

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The modem's mobile data connection and the Wi-Fi network name it serves. */
class ConnectionMonitor(private val modem: ModemDefaults) {

    suspend fun isConnected(): Boolean =
        modem.client.queryRaw(listOf("ppp_status"))?.get("ppp_status")?.jsonPrimitive?.contentOrNull == "ppp_connected"

    suspend fun currentSsid(): String =
        modem.client.queryRaw(listOf("SSID1"))?.get("SSID1")?.jsonPrimitive?.contentOrNull ?: ""

    /** Whether the modem is registered on a network: it reports a network type other than none. */
    suspend fun isNetworkRegistered(): Boolean =
        modem.client.queryRaw(listOf("network_type"))?.get("network_type")?.jsonPrimitive?.contentOrNull
            .let { !it.isNullOrEmpty() && it != "NO_SERVICE" && it != "No Service" }
}
