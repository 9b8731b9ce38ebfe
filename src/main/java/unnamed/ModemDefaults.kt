package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall

class ModemDefaults(private val config: AppContext, val client: GoformClient) {

    /** The device settings writer over [client]. */
    val writer = ConfigWriter(client, ApConfig)

    fun getUpstreamCache() = config.appConfig.cache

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

    companion object {
        @JvmStatic fun getUpstreamCache(modem: ModemDefaults) = modem.getUpstreamCache()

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
