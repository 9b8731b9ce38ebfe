package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel

suspend fun notifyPairingRequest(
    sink: suspend (NotifyEvent) -> Any?,
    settings: AgentConfig,
    request: ApprovalRequest
) {
    val prefs = settings.prefs
    val channels = buildSet {
        if (prefs.getBoolean("pairing_notify_system", false)) {
            add("push")
        }
        if (prefs.getBoolean("pairing_notify_email", false)) {
            add("mail")
        }
        if (prefs.getBoolean("pairing_notify_webhook", false)) {
            add("webhook")
        }
    }
    if (channels.isEmpty()) {
        return
    }
    val code = request.code
    val source = request.source
    val deviceName = request.deviceName.trim()
    // Only the first two characters of the device name are shown
    val maskedName =
        if (deviceName.length == 0) "\u672a\u547d\u540d\u8bbe\u5907"
        else if (deviceName.length <= 2) "***"
        else deviceName.take(2) + "***"
    val body = "\u914d\u5bf9\u7801 " + code +
        "\uff0815 \u5206\u949f\u5185\u6709\u6548\uff09\n\u8bbe\u5907\uff1a" + maskedName +
        " \u00b7 \u6765\u6e90\uff1a" + source
    val fingerprint = request.fingerprint.trim()
    val data = mapOf(
        "code" to code,
        "source" to source,
        "fingerprint_prefix" to fingerprint.take(4)
    )
    val event = NotifyEvent(
        "events",
        "pairing_approval",
        NotifyLevel.WARNING,
        "\u7f51\u9875\u7aef\u8bf7\u6c42\u914d\u5bf9",
        body = body,
        dedupKey = code,
        extra = data,
        channels = channels
    )
    sink(event)
}
