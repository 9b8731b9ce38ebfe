package unnamed

import com.garmevel.api.websocket.WebSocketPushService
import com.garmevel.core.database.AlertDao
import com.garmevel.core.database.AlertRecord
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel

/**
 * The local alerts of the data scheduler: CPU temperature above the thermal warning setting, battery at
 * or below 20% while not charging, and the mobile connection lost. Each fires once when its condition
 * starts (stored in the alert table and sent through [dispatcher] as scene "alert", else pushed on the "alert" topic)
 * and again only after it cleared. A low battery, and a critical one, also get [battery]'s warning.
 */
class AlertNotifier(
    private val alerts: AlertDao,
    private val pusher: WebSocketPushService,
    private val config: AppConfig?,
    private val dispatcher: NotificationDispatcher? = null,
    private val battery: BatteryWarningTask? = null,
) {
    @Volatile private var hot = false
    @Volatile private var low = false
    @Volatile private var critical = false
    @Volatile private var lastConnected: Boolean? = null

    suspend fun checkTemperature(celsius: Double) {
        val warn = config?.prefs?.getInt("monitor_thermal_warn_c", 70)?.coerceIn(50, 90) ?: 70
        val over = celsius > warn
        if (over && !hot) raise("temperature", "warning", "CPU 温度 %.1f°C 超过 %d°C".format(celsius, warn), "%.1f".format(celsius), "$warn")
        hot = over
    }

    suspend fun checkBattery(level: Int, charging: Boolean) {
        val isLow = !charging && level <= LOW_BATTERY
        val isCritical = !charging && level <= CRITICAL_BATTERY
        if (isLow && !low) raise("battery", "warning", "设备电量已降至 $level%", "$level", "$LOW_BATTERY")
        when {
            isCritical && !critical -> battery?.warnCritical(level)
            isLow && !low -> battery?.warnLow(level)
        }
        low = isLow
        critical = isCritical
    }

    suspend fun checkConnection(ssid: String, connected: Boolean) {
        if (lastConnected == true && !connected) raise("connectivity", "critical", "移动网络连接已断开", "disconnected", "connected")
        if (connected && lastConnected == false) AppLog.info("AlertNotifier", "connection restored ($ssid)")
        lastConnected = connected
    }

    private suspend fun raise(type: String, level: String, message: String, value: String, threshold: String) {
        alerts.insert(AlertRecord(type = type, level = level, message = message, value = value, threshold = threshold))
        val extra = mapOf("value" to value, "threshold" to threshold)
        if (dispatcher == null) return pusher.pushAlert(type, level, message, extra)
        dispatcher.emit(NotifyEvent("alert", type, NotifyLevel.fromWire(level), "设备告警", body = message, extra = extra))
    }

    companion object {
        const val LOW_BATTERY = 20
        const val CRITICAL_BATTERY = 10
    }
}
