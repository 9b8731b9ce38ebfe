package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import kotlinx.serialization.json.JsonObject

class ModemDefaults(private val config: AppContext, val client: GoformClient, val services: ModemServices) {

    /** The device settings writer over [client]. */
    val writer = ConfigWriter(client, ApConfig)

    fun getUpstreamCache() = config.appConfig.cache

    /** The goform reads of the device routes, and the modem as a device that they try first. */
    val upstreamClient = UpstreamClient(client)

    val upstreamDevice = UpstreamDevice(upstreamClient, client)

    // Answers with 403 and returns true when the raw goform command channel is switched off
    suspend fun checkGoformEnabled(call: ApplicationCall): Boolean {
        // The flag defaults to false, so the channel stays closed until the setting is stored as
        // true.
        if (!getConfig().prefs.getBoolean("goform_command_enabled", false)) {
            call.respondWithError(
                HttpStatusCode.Forbidden,
                "FORBIDDEN",
                "设备原始命令通道已关闭，需先在配置项 goform_command_enabled 中开启",
                emptyMap()
            )
            // The 403 has already been sent here, so callers must stop handling the call and not
            // respond again.
            return true
        }
        return false
    }

    fun getConfig() = config.appConfig.store

    /**
     * The device's data limit and this month's counters under the names the data-limit routes read
     * (enabled, limit_value, limit_unit_display, limit_bytes, alert_percent, auto_clear, clear_date,
     * monthly_*); null when the device gives no answer.
     */
    suspend fun getTrafficLimit(): JsonObject? {
        val raw = client.queryRaw(TRAFFIC_LIMIT_FIELDS.keys.toList()) ?: return null
        return TrafficLimitState.normalizeLimitSize(JsonObject(raw.mapKeys { (k, _) -> TRAFFIC_LIMIT_FIELDS[k] ?: k }))
    }

    companion object {
        @JvmStatic fun getUpstreamCache(modem: ModemDefaults) = modem.getUpstreamCache()

        /** The goform fields of the data limit (as ApConfig writes them) and the names they are read under. */
        private val TRAFFIC_LIMIT_FIELDS = mapOf(
            "data_volume_limit_switch" to "enabled",
            "data_volume_limit_size" to "data_volume_limit_size",
            "data_volume_alert_percent" to "alert_percent",
            "flux_clear_switch" to "auto_clear",
            "traffic_clear_date" to "clear_date",
            "monthly_rx_bytes" to "monthly_rx_bytes",
            "monthly_tx_bytes" to "monthly_tx_bytes",
            "monthly_time" to "monthly_time",
        )

        @JvmStatic suspend fun checkGoformEnabled(modem: ModemDefaults, call: ApplicationCall) = modem.checkGoformEnabled(call)

        val DEFAULT_MODEM_INFO = mapOf(
            "available" to false,
            "cid" to 0,
            "qci" to 0,
            "downlink_kbps" to 0L,
            "uplink_kbps" to 0L,
            "downlink_display" to "",
            "uplink_display" to ""
        )

        /**
         * Only these three command names are in the list; any other command is absent from it.
         */
        val DANGEROUS_COMMANDS = listOf(
            "REBOOT_DEVICE",
            "SHUTDOWN_DEVICE",
            "FACTORY_RESET"
        )
    }
}

val ModemDefaults.upstreamCache: ResponseCache get() = getUpstreamCache()
