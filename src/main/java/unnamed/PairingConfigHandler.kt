package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.pairingHandler(source: HttpServerController) {
    val payload = context.receiveJsonObject()
    val settings = source.config.appConfig.store

    // toBooleanStrictOrNull accepts only exact "true" or "false", so any other value leaves the
    // stored pref unchanged.
    val pairingEnabled = payload["pairing_enabled"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
    // Out-of-range counts are clamped, not rejected: 100 becomes 64 and -5 becomes 0. Non-integers
    // are ignored.
    val maxDevices = payload["pairing_max_devices"]?.jsonPrimitive?.contentOrNull?.toIntOrNull()
        ?.coerceIn(0, 64)
    pairingEnabled?.let { settings.prefs.putBooleanPref("pairing_enabled", it) }
    maxDevices?.let { settings.prefs.edit().putInt("pairing_max_devices", it.coerceAtLeast(0)).apply() }
    payload["pairing_approval_required"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
        ?.also { settings.prefs.putBooleanPref("pairing_approval_required", it) }
    payload["pairing_notify_system"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
        ?.also { settings.prefs.putBooleanPref("pairing_notify_system", it) }
    payload["pairing_notify_email"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
        ?.also { settings.prefs.putBooleanPref("pairing_notify_email", it) }
    payload["pairing_notify_webhook"]?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
        ?.also { settings.prefs.putBooleanPref("pairing_notify_webhook", it) }

    // After a config update, pending approvals are cleared.
    val pairingStore = source.pairingStore
    // A missing approvals store counts as zero cleared.
    val cleared = pairingStore.registry?.clear() ?: 0
    // Logs and broadcasts only when something was actually removed.
    if (cleared > 0) {
        AppLog.info("HttpServer", "pairing config: cleared $cleared pending approvals (approvalRequired=${settings.isApprovalRequired()})")
        source.webSocketManager.broadcastDataChanged("pairing:approvals")
    }

    // The response reads the stored settings back, so fields left out of the request report their
    // current values.
    val enabled = settings.isPairingEnabled()
    val maxDeviceCount = settings.maxDevices()
    val approvalRequired = settings.isApprovalRequired()
    val notifySystem = settings.prefs.getBoolean("pairing_notify_system", false)
    val notifyEmail = settings.prefs.getBoolean("pairing_notify_email", false)
    val notifyWebhook = settings.prefs.getBoolean("pairing_notify_webhook", false)

    val responsePayload = ResponseFactory.toJsonElement(
        mapOf(
            "success" to true,
            "pairing_enabled" to enabled,
            "pairing_max_devices" to maxDeviceCount,
            "pairing_approval_required" to approvalRequired,
            "pairing_notify_system" to notifySystem,
            "pairing_notify_email" to notifyEmail,
            "pairing_notify_webhook" to notifyWebhook
        )
    )
    context.respond(responsePayload)
}
