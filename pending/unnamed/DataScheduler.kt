/*
 * DataScheduler holds the database, DAOs, settings and helpers used for scheduled data
 * maintenance, plus volatile flags that other threads can read without locking. The companion's
 * cleanOldData takes one clock reading and derives every cutoff from it. It prunes five history
 * tables through deleteInBatches, deletes old speed tests, alerts and SMS codes through their
 * DAOs, then sums the deleted counts. lock is a plain monitor object and memoryQueue a concurrent
 * queue.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.SmsVerificationCodeDao
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataScheduler(
    val dispatcherScope: ConfigHolder3,
    val appScope: AppScopeHolder,
    val database: AppDatabase,
    val webSocket: WebSocketManager,
    val batteryReporter: BatteryReporter,
    val batteryDeclared: Boolean,
    val batchWriter: AlertHandler,
    val alertChecker: MediaTypeParser,
    val deviceInfo: DeviceApi,
    val settings: AppConfig?,
    val smsCodeDao: SmsVerificationCodeDao?,
    val scheduler: TaskScheduler,
    val batteryMonitor: DelayProvider,
    val bootGraceMs: Long,
    val logTag: String,
    val logger: AsyncResultService
) {
    @Volatile
    var cleanupJob: SuspendTask? = null
    @Volatile
    var running: Boolean = false
    @Volatile
    var retryCount: Int = 0
    @Volatile
    var enabled: Boolean = false
    @Volatile
    var alertPercent: Int? = null
    var session: RuleEngine? = null
    val lock: Any = Any()
    @Volatile
    var active: Boolean = false
    val memoryQueue: ConcurrentLinkedQueue<Any> = ConcurrentLinkedQueue()

    companion object {
        // Deletes monitoring history, speed tests, alerts and SMS verification codes
        // older than their retention periods; failures are logged, not rethrown.
        @JvmStatic
        suspend fun cleanOldData(map: DataScheduler) {
            val logTag = map.logTag
            try {
                val database = map.database
                val settings = map.settings
                val currentTimeMillis = System.currentTimeMillis()
                // Retention falls back to 7 days when settings is null and is clamped to 1..90, so
                // a stored 200 becomes 90 and a stored 0 becomes 1.
                val retentionDays = if (settings != null) settings.prefs.getInt("monitor_retention_days", 7).coerceIn(1, 90) else 7
                // The trailing 1000L makes the product a Long, so the 7-day default subtracts
                // 604,800,000 ms without Int overflow even at 90 days.
                val monitorCutoffMs = currentTimeMillis - (retentionDays * 24 * 60 * 60 * 1000L)
                // Alerts ignore the retention setting and keep a fixed 30 days, which is
                // 2,592,000,000 ms and exceeds Int range, hence the Long literal.
                val alertCutoffMs = currentTimeMillis - (30 * 24 * 60 * 60 * 1000L)
                // All five history tables share the monitor cutoff and a batch size of 1000, and
                // each result is narrowed to Int for the sum below.
                val cpuCount = deleteInBatches(HistoryPruner(1, null, map), monitorCutoffMs, 1000, "cpu_history").toInt()
                val memoryCount = deleteInBatches(HistoryPruner(2, null, map), monitorCutoffMs, 1000, "memory_history").toInt()
                val trafficCount = deleteInBatches(HistoryPruner(4, null, map), monitorCutoffMs, 1000, "traffic_records").toInt()
                val signalCount = deleteInBatches(HistoryPruner(3, null, map), monitorCutoffMs, 1000, "signal_history").toInt()
                val batteryCount = deleteInBatches(HistoryPruner(0, null, map), monitorCutoffMs, 1000, "battery_history").toInt()
                val speedTest = database.speedTestDao().deleteOlderThan(monitorCutoffMs)
                val alertCount = database.alertDao().deleteOlderThan(alertCutoffMs)
                // SMS retention is counted in hours, so 24 sets the cutoff 86,400,000 ms back; a
                // value of zero or less, or a null DAO, skips deletion and counts 0.
                val smsCleanupHours = settings?.prefs?.getInt("sms_code_cleanup_hours", 24) ?: 24
                val smsCodeDao = map.smsCodeDao
                val smsCodeCount = if (smsCleanupHours > 0 && smsCodeDao != null) {
                    smsCodeDao.deleteOlderThan(currentTimeMillis - (smsCleanupHours * 60L * 60 * 1000))
                } else {
                    0
                }
                val sum = cpuCount + memoryCount + trafficCount + signalCount + batteryCount + speedTest + alertCount + smsCodeCount
                // The log line and the follow-up on Dispatchers.IO run only when at least one row was
                // deleted.
                if (sum > 0) {
                    AppLog.info(logTag, "Cleaned data: cpu=$cpuCount, memory=$memoryCount, traffic=$trafficCount, signal=$signalCount, battery=$batteryCount, alert=$alertCount, vc=$smsCodeCount")
                    withContext(Dispatchers.IO, DeviceProbeCoroutine(map, null, 2))
                }
            } catch (e: Exception) {
                AppLog.error(logTag, "Failed to clean data", e)
            }
        }
    }
}
