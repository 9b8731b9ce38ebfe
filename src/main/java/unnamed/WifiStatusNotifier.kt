package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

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

/**
 * The device events of the data scheduler: each Wi-Fi client (by MAC) that joined or left the access point since the
 * last check is notified, by its host name (else its MAC); the first check only learns the clients.
 */
class WifiClientWatcher(private val wifi: WifiService, private val notifier: BatteryReporter) : SchedulerHook {
    private var known: Map<String, String>? = null

    override suspend fun invoke() {
        val rows = wifi.loadStationList()?.data?.get("station_list") as? JsonArray ?: return
        val clients = rows.filterIsInstance<JsonObject>().associate { c ->
            fun field(k: String) = c[k]?.jsonPrimitive?.contentOrNull.orEmpty()
            field("mac_addr") to field("hostname").ifBlank { field("mac_addr") }
        }
        val before = known
        known = clients
        if (before == null) return
        for ((mac, name) in clients - before.keys) notifyWifiStatus(notifier, true, name, mac)
        for ((mac, name) in before - clients.keys) notifyWifiStatus(notifier, false, name, mac)
    }
}
