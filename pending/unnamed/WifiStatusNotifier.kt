package unnamed

/**
 * Sends a WiFi connected or disconnected event when that event type is enabled.
 */
suspend fun notifyWifiStatus(notifier: BatteryReporter, online: Boolean, essid: String?, id: String?) {
    val eventType = if (online) "device_online" else "device_offline"
    // Disabled event types send nothing, and a null essid shows up as "null" in the message text.
    if (BatteryReporter.isEventEnabled(notifier.settings.value, eventType)) {
        notifier.sendEvent(eventType, "info",
            "$essid${if (online) " 已接入 WiFi" else " 已断开 WiFi"}",
            id, "", null)
    }
}
