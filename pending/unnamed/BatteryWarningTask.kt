/*
 * Sends two levels of battery warning through the notifier, each with a fixed title and a message
 * that formatMessage builds around the percentage.
 */
package unnamed

class BatteryWarningTask(private val notifier: RouteContinuation) {

    suspend fun warnLow(batteryPct: Int) {
        notifier(
            "低电量警告",
            batteryPct.formatMessage("设备电量已降至 ", "%"),
        )
    }

    suspend fun warnCritical(batteryPct: Int) {
        notifier(
            "极低电量警告",
            batteryPct.formatMessage("设备电量已降至 ", "%，随时可能关机"),
        )
    }
}
