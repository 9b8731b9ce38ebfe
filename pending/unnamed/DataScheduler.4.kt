/*
 * Samples cumulative receive and transmit byte counters, turns them into per-second rates and
 * hands each sample to a bounded queue, WebSocket clients, the usage reporter, the traffic-limit
 * check and the session. It also runs a one-time seeding of the SMS read-state table from recent
 * messages. The volatile fields carry the previous sample between calls of collectTraffic, so each
 * call depends on the state the last one left. flushSafely wraps flushBuffers so that one failed
 * round is logged rather than ending the loop that calls it.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.SmsReadState
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.TrafficRecord
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

@Singleton
class DataScheduler @Inject constructor(
    private val appScope: ConfigHolder3,
    private val dispatcherScope: CoroutineScope4,
    private val deviceTracker: ApiRoutes,
    private val batchWriter: AlertHandler,
    private val webSocket: WebSocketManager,
    private val batteryMonitor: DelayProvider,
    private val deviceInfo: DeviceApi,
    private val secondarySource: ClientReadyCheck,
    private val alertChecker: MediaTypeParser,
    private val batteryDeclared: Boolean,
) {
    private val logTag = "DataScheduler"

    private var collectJob: SuspendTask? = null
    private var cleanupJob: SuspendTask? = null

    private val lock = Any()
    @Volatile private var active = false
    @Volatile private var enabled = false
    @Volatile private var running = false

    private val trafficQueue = ConcurrentLinkedQueue<TrafficRecord>()

    private val trafficCount = AtomicInteger(0)

    private val alertPending = AtomicInteger(0)

    /**
     * lastTrafficTime and lastSignalTime hold the previous cumulative rx and tx byte counts, and
     * lastBatteryTime holds the elapsedRealtime of that sample; lastCpuTime and lastMemoryTime are
     * read as ready-made rx and tx rates.
     */
    @Volatile private var lastSignalTime: Long = 0
    @Volatile private var lastBatteryTime: Long = 0
    @Volatile private var lastTrafficTime: Long = 0
    @Volatile private var lastSnapshotTime: Long = 0
    @Volatile private var lastMemoryTime: Long = 0
    @Volatile private var lastCpuTime: Long = 0

    var session: RuleEngine? = null

    private var settings: AppConfig? = null

    var logger: AsyncResultService? = null

    private var batteryReporter: BatteryReporter? = null

    private var smsReadStateDao: SmsReadStateDao? = null

    private var bootGraceMs: Long = 0L

    @Volatile private var alertPercent: Int? = null

    /**
     * cpuState keeps the latest TrafficRecord, and eventState holds the (rx, tx) cumulative byte
     * pair that collectTraffic reads.
     */
    private val cpuState = CoroutineTimer<TrafficRecord?>(null)
    private val eventState = CoroutineTimer<Pair<Long, Long>?>(null)

    // ==================== Traffic ====================

    private suspend fun flushSafely() {
        try { flushBuffers() }
        catch (e: CancellationException) {
            // A CancellationException is rethrown only if this coroutine really is cancelled;
            // otherwise it is logged and swallowed, so the caller's loop keeps running.
            coroutineContext.isActive.let { alive ->
                if (alive) AppLog.warn(logTag, "Diag: flush 抛出取消类异常但协程未取消（按可恢复处理，循环继续）: ${e::class.java.simpleName}: ${e.message}")
                else throw e
            }
        }
        catch (e: Exception) { AppLog.warn(logTag, "Diag: flush 轮次异常（已忽略，循环继续）: ${e::class.java.simpleName}: ${e.message}") }
    }

    private suspend fun collectTraffic() {
        try {
            var phase = eventState.getValue()
            // 尚无累计字节快照时先采集一次再读取
            if (phase == null) {
                collectGoformTraffic()
                // If the snapshot is still null after one collection, rx and tx fall back to 0
                // below.
                phase = eventState.getValue()
            }
            val rx = phase?.first ?: 0L
            val tx = phase?.second ?: 0L

            val now = System.currentTimeMillis()
            val bootNow = android.os.SystemClock.elapsedRealtime()

            // 没有现成速率时，按两次采样的累计字节差值估算速率
            var rxRate = lastCpuTime
            var txRate = lastMemoryTime
            // Rates are derived only when no ready rate exists, there is a previous sample and
            // more than 0.5 s has passed. For example, rx goes from 1,000,000 to 3,000,000 over
            // 2,000 ms, which gives dt 2.0 and rxRate 1,000,000 B/s. A negative delta, as after a
            // counter reset, is clamped to 0.
            if (rxRate == 0L && txRate == 0L) {
                if (lastBatteryTime > 0 && rx > 0) {
                    val dt = (bootNow - lastBatteryTime) / 1000.0
                    if (dt > 0.5) {
                        val drx = rx - lastTrafficTime
                        val dtx = tx - lastSignalTime
                        rxRate = ((if (drx < 0) 0L else drx) / dt).toLong()
                        txRate = ((if (dtx < 0) 0L else dtx) / dt).toLong()
                    }
                }
            }
            lastTrafficTime = rx
            lastSignalTime = tx
            // elapsedRealtime is monotonic, so wall-clock changes cannot distort dt.
            lastBatteryTime = bootNow

            val result = TrafficRecord(
                rxBytes = rx,
                txBytes = tx,
                rxSpeed = rxRate,
                txSpeed = txRate
            )
            offerBounded(trafficQueue, result, trafficCount)
            cpuState.updateState(null, result)

            // Broadcasts go out only while running is set; the queue and cpuState are updated
            // regardless.
            if (running) {
                webSocket.broadcast(
                    "traffic",
                    mapOf(
                        "rx_speed" to rxRate,
                        "tx_speed" to txRate,
                        "rx_bytes" to rx,                       // 累计字节
                        "tx_bytes" to tx,                       // 累计字节
                        "rx_speed_display" to formatRate(rxRate),
                        "tx_speed_display" to formatRate(txRate),
                        "realtime_rx_thrpt" to rxRate,
                        "realtime_tx_thrpt" to txRate,
                        "timestamp" to now
                    )
                )
            }

            val totalBytes = rx + tx

            // 有流量且 isInBootGrace() 为真时：上报 MB 用量并检查流量阈值
            if (!(rx <= 0 && tx <= 0) && isInBootGrace()) {
                // Integer division truncates, so 5,767,168 bytes is reported as 5 MB.
                batteryReporter?.reportUsageMb(totalBytes / (1024 * 1024))
                checkTrafficLimit(totalBytes, now)
            }

            // 把本次采集的累计字节数交给 session
            session?.reportTotalBytes(totalBytes)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect traffic", e)
        }
    }

    /**
     * The setting is in degrees, clamped to 50..90 and multiplied by 1000, so the default 70
     * yields 70000.
     */
    private fun thermalWarnMs(): Int =
        (settings?.prefs?.getInt("monitor_thermal_warn_c", 70)?.coerceIn(50, 90) ?: 70) * 1000

    /**
     * Same pattern with range 55..100 and default 80, giving 80000.
     */
    private fun thermalCriticalMs(): Int =
        (settings?.prefs?.getInt("monitor_thermal_critical_c", 80)?.coerceIn(55, 100) ?: 80) * 1000

    // ==================== SMS Read State Init ====================

    /**
     * 仅当 sms_initialized 未置位时执行：拉取最多 200 条短信写入 sms_read_state（is_read=1），
     * 并把其中最大的 msg_id 记为 sms_high_water_mark，最后置位 sms_initialized。
     */
    private suspend fun initSmsReadState() {
        // Returning here without setting sms_initialized means the seeding is attempted again on a
        // later call.
        val dao = smsReadStateDao ?: return
        val cfg = settings ?: return
        val initialized = cfg.prefs.getBoolean("sms_initialized", false)
        try {
            // The flag is read before the try block, so a prefs failure there is not caught by the
            // handler below.
            if (initialized) return

            // 拉取最多 200 条短信作为初始已读集
            val ctx = logger ?: return
            val recentMessages = ctx.queryMessages(null, 200, 0, null, false)
            if (recentMessages.isEmpty()) {
                // SMS DB 为空 → 直接标记已初始化
                cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
                return
            }

            // 批量标记为已读 + 记录最高 msg_id 作为高水位
            val entities = recentMessages.map {
                SmsReadState(msg_id = it.id, is_read = true, updated_at = it.timestamp)
            }
            // The rows are inserted before either pref is written, so a failure leaves
            // sms_initialized unset and the whole seeding is retried.
            dao.insertAll(entities)

            // maxOf cannot throw here, because the empty case returned above.
            val maxId = entities.maxOf { it.msg_id }
            cfg.prefs.edit().putLong("sms_high_water_mark", maxId).apply()

            // The flag is written last, after the high-water mark, so it is only set once the mark
            // is stored.
            cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
            AppLog.info(logTag, "SMS read state initialized: ${entities.size} messages marked as read, highWaterMark=$maxId")
        } catch (e: Exception) {
            AppLog.error(logTag, "SMS read state initialization failed", e)
        }
    }

}
