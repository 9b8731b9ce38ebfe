package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The service behind the /api/network routes: the modem's network state through [deviceApi] (its
 * goform client, writer and the response cache), with the phone's own view in [container].
 */
class NetworkService(@JvmField val deviceApi: ModemDefaults) {
    val container get() = deviceApi.services.hardware.telephony
    private val hub = DataHub(deviceApi.client)

    /** The capabilities of the device profile; the goform profile has every one. */
    class State(val channels: Set<ChannelType>)

    val state = State(ChannelType.entries.toSet())

    /** The connection settings, written to the device through the goform write path. */
    val settingsHolder: StateFlow<Any> = MutableStateFlow(ConnectionSettings(ConnectionStore(deviceApi)))

    /** Mobile data on or off: the device's PPP dial. */
    val statusPreference = MobileDataSwitch(deviceApi.writer)

    /** The neighbour cells from the last query that gave them. */
    @Volatile var lastNeighborCells: JsonElement? = null

    /** The modem's goform session, which the band reads go through. */
    val session get() = deviceApi.client.session

    fun getCache() = deviceApi.getUpstreamCache()

    fun responseCache() = getCache()

    /** After a change of the network settings the cached network answers are stale. */
    suspend fun applyMode() {
        getCache().invalidate("network:*")
        hub.cache.clear()
    }

    suspend fun refresh() = applyMode()

    /** Hangs up and dials again; true when the device took both. */
    suspend fun redial(): Boolean {
        val ok = deviceApi.writer.writeValue(ConfigKey.PPP_DIAL, false) && deviceApi.writer.writeValue(ConfigKey.PPP_DIAL, true)
        refresh()
        return ok
    }

    suspend fun readCellInfo(source: GoformClient): JsonElement = source.queryRaw(CELL_FIELDS) ?: JsonObject(emptyMap())

    suspend fun loadBandStatus(source: GoformClient): JsonElement = source.queryRaw(BAND_FIELDS) ?: JsonObject(emptyMap())

    companion object {
        private val CELL_FIELDS = listOf("network_type", "network_provider", "cell_id", "lte_band", "rssi", "rsrp", "rsrq", "sinr", "signalbar")
        val BAND_FIELDS = listOf("network_type", "lte_band", "lte_band_lock", "nr_band_lock")

        @JvmStatic fun hubSource(service: NetworkService) = service.hub

        @JvmStatic fun resultService(service: NetworkService) = service

        @JvmStatic fun deviceInfoSource(service: NetworkService) = service.deviceApi.client

        @JvmStatic fun statusSource(service: NetworkService) = service.deviceApi.client
    }
}

/** The connection settings as the device holds them; [store] reads and writes them. */
class ConnectionSettings(val store: ConnectionStore)

class ConnectionStore(private val modem: ModemDefaults) {
    suspend fun switchMode(key: ConfigKey, value: Any?): ApplicationFailure = modem.writer.writeValueDirect(key, value)

    /** The device's current value of [key]: the PPP dial is on while the data connection is up. */
    suspend fun get(key: ConfigKey, default: Boolean): Boolean = when (key) {
        ConfigKey.PPP_DIAL -> modem.client.queryRaw(listOf("ppp_status"))?.get("ppp_status")?.jsonPrimitive?.contentOrNull
            ?.let { it.contains("connected", true) && !it.contains("disconnected", true) } ?: default
        else -> default
    }
}

class MobileDataSwitch(private val writer: ConfigWriter) {
    suspend fun setEnabled(enabled: Boolean): Boolean = writer.writeValue(ConfigKey.PPP_DIAL, enabled)
}

/** The neighbour cells queried now, or those of the last query that gave them when this one gives none. */
suspend fun triggerOnDemandOrGetLast(service: NetworkService): JsonElement? =
    runCatching { service.deviceApi.client.fetchNeighborCells() }.getOrNull()?.also { service.lastNeighborCells = it }
        ?: service.lastNeighborCells

suspend fun GoformClient.fetchNeighborCells(): JsonArray? = queryRaw(listOf("neighbor_cell_info"))?.get("neighbor_cell_info") as? JsonArray

class DataHub(private val client: GoformClient) {
    val cache = SharedCache()

    suspend fun networkTypeInfo(): NetworkInfo {
        // Any failure, including the 5-second timeout, yields a NetworkInfo whose fields
        // are all empty strings rather than an error.
        val networkTypeInfo = try {
            withTimeout(5000) { client.queryRaw(listOf("network_type", "network_provider", "ppp_status")) }
        } catch (e: Exception) {
            AppLog.warn("DataHub", "goform network-type-info query timeout")
            null
        }
        return NetworkInfo(
            getStringOrEmpty(networkTypeInfo, "network_type"),
            getStringOrEmpty(networkTypeInfo, "network_provider"),
            getStringOrEmpty(networkTypeInfo, "ppp_status"),
        )
    }

    companion object {
        /**
         * Returns an empty string when the object is null, the key is absent or the value is JSON
         * null.
         */
        fun getStringOrEmpty(json: JsonObject?, key: String): String {
            return json?.get(key)?.jsonPrimitive?.contentOrNull ?: ""
        }
    }
}
