package unnamed

import kotlinx.serialization.json.JsonElement

/** The modem's upstream links as the app reaches them. */
object ModemRoutes {
    /** The goform endpoint with its session, and the AT channel's status. */
    suspend fun getUpstreamInfo(modem: ModemDefaults): JsonElement {
        val config = modem.getConfig()
        return ResponseFactory.toJsonElement(mapOf(
            "goform" to mapOf("endpoint" to "${config.ip}:${config.goformPort}", "logged_in" to modem.client.session.ensureSession(false)),
            "at_channel" to modem.services.hardware.atChannel.status(),
        ))
    }
}
