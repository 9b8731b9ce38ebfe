package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** One goform read: the device's answer to the command list, null data when it gave none. */
class ApiResponse(val data: JsonObject?)

/** The modem's goform reads that the device routes make, over [client]. */
class UpstreamClient(client: GoformClient) {
    val api = Api(client)

    class Api(private val client: GoformClient) {
        private suspend fun read(cmds: List<String>): ApiResponse? = client.queryRaw(cmds)?.let { ApiResponse(it) }

        suspend fun fetchDeviceSettings(): ApiResponse? = read(listOf(
            "ConnectionMode", "roam_setting_option", "performance_mode", "indicator_light_switch",
            "UpgMode", "samba_switch", "usb_port_switch", "restart_time", "restart_schedule_switch",
        ))

        suspend fun fetchVersion(): ApiResponse? = read(listOf("Language", "cr_version", "wa_inner_version"))

        suspend fun fetchNetworkModes(): ApiResponse? = read(listOf("net_select", "BearerPreference"))

        suspend fun fetchLan(): JsonObject? = client.queryRaw(listOf(
            "lan_ipaddr", "lan_netmask", "mac_address", "dhcpEnabled", "dhcpStart", "dhcpEnd", "dhcpLease_hour",
        ))
    }
}

/** The network type and operator the modem reports. */
class NetworkTypeInfo(val type: String, val operator: String)

/** Values shared for a while between callers, one load at a time per key. */
class SharedCache {
    private val lock = Mutex()
    private val entries = HashMap<String, Pair<Long, Any?>>()

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> fetchShared(key: String, ttlMs: Long, load: suspend () -> T): T = lock.withLock {
        entries[key]?.let { (at, value) -> if (System.currentTimeMillis() - at <= ttlMs) return@withLock value as T }
        load().also { entries[key] = System.currentTimeMillis() to it }
    }

    suspend fun clear() = lock.withLock { entries.clear() }
}

/** The modem as a device: its goform reads, identity and network type, with a short shared cache. */
class UpstreamDevice(val client: UpstreamClient, private val goform: GoformClient) {
    val cache = SharedCache()

    suspend fun fetchNetworkTypeInfo(): NetworkTypeInfo? {
        val data = goform.queryRaw(listOf("network_type", "network_provider")) ?: return null
        return NetworkTypeInfo(
            data["network_type"]?.jsonPrimitive?.contentOrNull ?: "",
            data["network_provider"]?.jsonPrimitive?.contentOrNull ?: "",
        )
    }

    suspend fun fetchIdentity(): JsonObject? =
        goform.queryRaw(listOf("model_name", "hardware_version", "wa_inner_version", "imei", "imsi", "iccid", "msisdn"))
}
