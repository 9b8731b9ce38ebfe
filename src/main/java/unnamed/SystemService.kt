package unnamed

import com.garmevel.core.database.AppDatabase
import kotlinx.serialization.json.JsonObject

/** The service behind the /api/system routes; the group's handlers take it. */
class SystemService(modem: ModemDefaults, val database: AppDatabase) {
    private val stats = StatusReader(modem.client)
    private val device = StatusDevice(modem.client.session)

    fun getUpstreamStats() = stats

    fun getUpstreamDevice() = device

    companion object {
        /** The goform fields of the device status. */
        val STATUS_FIELDS = listOf(
            "modem_main_state", "ppp_status", "network_type", "network_provider", "signalbar",
            "wan_ipaddr", "battery_vol_percent", "battery_charging", "realtime_rx_thrpt", "realtime_tx_thrpt",
        )
    }
}

/** The device status over the modem's logged-in goform session, and the capabilities of its profile. */
class StatusReader(private val client: GoformClient) {
    /** The goform profile of the zte-f50 plugin serves every channel. */
    val capabilities: Set<ChannelType> = ChannelType.entries.toSet()

    /** Null when the modem gives no answer (no session, or no JSON). */
    suspend fun readStatus(): JsonObject? = client.queryRaw(SystemService.STATUS_FIELDS)
}

/** The modem asked directly, without a login: its status read. */
class StatusDevice(session: GoformClient2) {
    val client = Client(session)

    class Response(val body: JsonObject)

    class Client(private val session: GoformClient2) {
        suspend fun requestStatus(): Response? = session.request(SystemService.STATUS_FIELDS)?.let { Response(it) }
    }
}
