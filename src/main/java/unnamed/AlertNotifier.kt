package unnamed

import com.garmevel.api.websocket.WebSocketPushService
import com.garmevel.core.database.AlertDao
import com.garmevel.core.database.AlertRecord

/**
 * The local alerts of the data scheduler: CPU temperature above the thermal warning setting, battery at
 * or below 20% while not charging, and the mobile connection lost. Each fires once when its condition
 * starts (stored in the alert table and pushed on the "alert" topic) and again only after it cleared.
 */
class AlertNotifier(private val alerts: AlertDao, private val pusher: WebSocketPushService, private val config: AppConfig?) {
    @Volatile private var hot = false
    @Volatile private var low = false
    @Volatile private var lastConnected: Boolean? = null

    suspend fun checkTemperature(celsius: Double) {
        val warn = config?.prefs?.getInt("monitor_thermal_warn_c", 70)?.coerceIn(50, 90) ?: 70
        val over = celsius > warn
        if (over && !hot) raise("temperature", "warning", "CPU 温度 %.1f°C 超过 %d°C".format(celsius, warn), "%.1f".format(celsius), "$warn")
        hot = over
    }

    suspend fun checkBattery(level: Int, charging: Boolean) {
        val isLow = !charging && level <= LOW_BATTERY
        if (isLow && !low) raise("battery", "warning", "设备电量已降至 $level%", "$level", "$LOW_BATTERY")
        low = isLow
    }

    suspend fun checkConnection(ssid: String, connected: Boolean) {
        if (lastConnected == true && !connected) raise("connection", "critical", "移动网络连接已断开", "disconnected", "connected")
        if (connected && lastConnected == false) AppLog.info("AlertNotifier", "connection restored ($ssid)")
        lastConnected = connected
    }

    private suspend fun raise(type: String, level: String, message: String, value: String, threshold: String) {
        alerts.insert(AlertRecord(type = type, level = level, message = message, value = value, threshold = threshold))
        pusher.pushAlert(type, level, message, mapOf("value" to value, "threshold" to threshold))
    }

    companion object {
        const val LOW_BATTERY = 20
    }
}
