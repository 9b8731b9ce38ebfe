/*
 * Builds low and critical battery warning texts and hands each title and body to an injected
 * suspend notifier. `BatteryMonitor` supplies a notifier that emits them as battery-scene warnings
 * over push.
 */
package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel

class BatteryWarningTask(private val notifier: suspend (String, String) -> Unit) {

    /**
     * For `batteryPct` 15 the body is the prefix, then `15`, then `%`.
     */
    suspend fun warnLow(batteryPct: Int) {
        notifier(
            "低电量警告",
            batteryPct.formatMessage("设备电量已降至 ", "%"),
        )
    }

    /**
     * Same prefix as `warnLow`, with a longer suffix after the percentage.
     */
    suspend fun warnCritical(batteryPct: Int) {
        notifier(
            "极低电量警告",
            batteryPct.formatMessage("设备电量已降至 ", "%，随时可能关机"),
        )
    }
}

/** The battery notices through the app's dispatcher (scene battery, push only); [warnings] sends them. */
class BatteryMonitor(val app: NotificationService) {
    /**
     * The lambda routes every warning through `notifyBattery`, tying this task to
     * `app.dispatcher`.
     */
    val warnings = BatteryWarningTask { title, body -> notifyBattery(title, body) }
}

/** "$prefix$this$suffix". */
fun Int.formatMessage(prefix: String, suffix: String) = "$prefix$this$suffix"

private suspend fun BatteryMonitor.notifyBattery(title: String, body: String) {
    app.dispatcher.emit(NotifyEvent(
        scene = "battery",
        level = NotifyLevel.WARNING,
        title = title,
        body = body,
        channels = setOf("push"),
    ))
}
