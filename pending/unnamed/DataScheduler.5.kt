/*
 * Collects device telemetry and decides when to poll again. It raises local temperature, battery
 * and connection alerts once the boot guard time has passed, and caches signal snapshots for ten
 * seconds. It also adds SMS read flags to message rows, sums traffic for the current plan window,
 * and holds five record queues that drainQueue empties. Pause lengths come from clamped preference
 * values and from how busy two shared limiters are.
 */
package unnamed

import android.os.SystemClock
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.TrafficRecord
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

class DataScheduler(
    private val deviceApi: DeviceApi,
    private val connectionMonitor: ConnectionMonitor,
    private val db: AppDatabase,
    private val wsManager: WebSocketManager,
    private val cpuSensor: CpuSensor,
    /** 本机型是否声明电池能力；未声明时跳过电量告警检查。 */
    private val batteryDeclared: Boolean,
    private val notificationManager: AlertNotifier?,
    private val smsDao: SmsReadStateDao?,
    private val settingsRepository: AppConfig?,
    /** 未配置时使用的启动保护期（毫秒）。 */
    private val bootGraceMs: Long,
    private val log: String,
    private val signalRepository: SignalRepository,
) {

    /**
     * Each queue is paired with an AtomicInteger below, and records go in only through
     * offerBounded with the matching counter; drainQueue relies on that counter to decide how many
     * elements it may claim.
     */
    private val cpuQueue: ConcurrentLinkedQueue<CpuHistoryRecord> = ConcurrentLinkedQueue()
    private val memoryQueue: ConcurrentLinkedQueue<MemoryHistoryRecord> = ConcurrentLinkedQueue()
    private val trafficQueue: ConcurrentLinkedQueue<TrafficRecord> = ConcurrentLinkedQueue()
    private val signalQueue: ConcurrentLinkedQueue<SignalRecord> = ConcurrentLinkedQueue()
    private val batteryQueue: ConcurrentLinkedQueue<BatteryHistoryRecord> = ConcurrentLinkedQueue()

    private val cpuCount = AtomicInteger(0)
    private val memCount = AtomicInteger(0)
    private val trafficCount = AtomicInteger(0)
    private val signalCount = AtomicInteger(0)
    private val batteryCount = AtomicInteger(0)

    /** 最近一次读取的信号快照及其原始 map。 */
    private val lastSignalCache = MutableStateFlow<SignalRecord?>(null)
    /**
     * Holds the raw map behind lastSignalCache so a cache hit can return the original keys instead
     * of rebuilding them from record fields.
     */
    private val lastSignalMap = MutableStateFlow<Map<String, Any?>?>(null)

    /** 检查温度、电量与连接状态告警；启动保护期结束前不检查。 */
    suspend fun checkLocalAlerts() {
        // Returns at once when there is no notifier, or when isInBootGrace is false, meaning
        // uptime has not yet reached the guard time. Each check below has its own try block, so a
        // failure in one still lets the others run.
        val bc = notificationManager
        if (bc == null || !isInBootGrace()) return
        try {
            val tc = readCpuTempC()
            // The reading is in thousandths of a degree, and 0 means the read failed, so that case
            // is skipped. For example, 45200 is passed on as 45.2.
            if (tc > 0) bc.checkTemperature(tc / 1000.0)
        } catch (e: Exception) {
            AppLog.warn(log, "scanLocalAlerts: 温度检查失败: ${e.message}")
        }
        try {
            if (!batteryDeclared) {
                AppLog.warn(log, "scanLocalAlerts: 本机型未声明电池能力，跳过电量告警检查（电量只用于显示）")
            } else {
                val b = deviceApi.battery()
                // An Int "percent" value is preferred over a numeric "level"; if neither is
                // present, or the value is negative, no battery check is made.
                val level = (b["percent"] as? Int) ?: (b["level"] as? Number)?.toInt()
                val charging = (b["is_charging"] as? Boolean) ?: false
                if (level != null && level >= 0) bc.checkBattery(level, charging)
            }
        } catch (e: Exception) {
            AppLog.warn(log, "scanLocalAlerts: 电池检查失败: ${e.message}")
        }
        try {
            val connected = connectionMonitor.isConnected()
            // The SSID is only queried while connected; otherwise an empty string is reported
            // along with the disconnected state.
            val ssid = if (connected) connectionMonitor.currentSsid() else ""
            bc.checkConnection(ssid, connected)
        } catch (e: Exception) {
            AppLog.warn(log, "scanLocalAlerts: 连接状态检查失败: ${e.message}")
        }
    }

    /** 每次读取 flush 间隔，支持动态配置。 */
    fun getFlushIntervalMs(): Long =
        (settingsRepository?.prefs?.getInt("monitor_flush_interval_sec", 30)?.coerceIn(5, 300) ?: 30) * 1000L

    // ---------- 信号 ----------

    /** 开机后是否已超过启动保护期。 */
    fun isInBootGrace(): Boolean =
        SystemClock.elapsedRealtime() >=
            (settingsRepository?.prefs?.getLong("monitor_boot_grace_ms", 90000L)?.coerceIn(10000L, 300000L)
                ?: bootGraceMs)

    /**
     * 读取最新信号快照。
     *
     * 优先使用 10s 内的缓存快照（附带网络注册状态）；否则重新读取并更新缓存。
     */
    suspend fun loadSignalSnapshot(): Map<String, Any?> {
        val cached = lastSignalCache.value
        // Freshness is measured against wall-clock time using the record's timestamp, so a
        // snapshot older than 10 s triggers a new read.
        if (cached != null && System.currentTimeMillis() - cached.timestamp < 10_000L) {
            // When no raw map is cached, one is rebuilt from the record; fields equal to 0 or
            // empty strings are treated as missing and left out.
            val map = lastSignalMap.value ?: buildMap<String, Any?> {
                if (cached.rsrp != 0) put("rsrp", cached.rsrp)
                if (cached.sinr != 0) put("sinr", cached.sinr)
                if (cached.rsrq != 0) put("rsrq", cached.rsrq)
                if (cached.rssi != 0) put("rssi", cached.rssi)
                if (cached.rat.isNotEmpty()) put("rat", cached.rat)
                if (cached.operator.isNotEmpty()) put("operator", cached.operator)
            }
            // 网络注册状态单独读取后与 signal map 合并
            return LinkedHashMap(map).also { m -> m["network_registered"] = connectionMonitor.isNetworkRegistered() }
        }
        val map = signalRepository.loadSnapshot(null)
        val rec = SignalRepository.toRecord(map)
        lastSignalCache.value = rec
        lastSignalMap.value = map
        return map
    }

    /**
     * Each value is passed as a lambda, so battery, clock, boot guard and WebSocket client count
     * are read whenever the coordinator calls them, not once at construction.
     */
    fun newReporter(stableSeconds: Long, signalHookId: String): AlertCoordinator =
        AlertCoordinator(
            signalHookId,
            stableSeconds,
            { deviceApi.battery() },
            { System.currentTimeMillis() },
            { isInBootGrace() },
            { wsManager.connectionCount > 0 },
        )

    /**
     * 短信读取状态注入：把单页列表里的 `id` 批量映射为真实已读状态。
     * 仅在调用方持有 Dao 时才会真正执行查询；查不到的记录视为已读。
     */
    suspend fun attachReadStates(
        rows: ArrayList<Map<String, Any?>>,
    ): List<Map<String, Any?>> {
        if (rows.isEmpty()) return rows
        val dao = smsDao ?: return rows
        // Only ids that are already Long values are looked up; other id types keep the row
        // unchanged below.
        val ids = rows.mapNotNull { it["id"] as? Long }
        val readMap: Map<Long, Boolean> = try {
            dao.getReadStates(ids).associate { it.msg_id to it.read }
        } catch (e: Exception) {
            // If the lookup fails, every row with a Long id ends up marked as read, through the
            // default below.
            emptyMap()
        }
        return rows.map { row ->
            val idLong = row["id"] as? Long
            if (idLong != null) {
                val read = readMap[idLong] ?: true
                // Adding the pair builds a new map, so the caller's row maps are not modified.
                row + ("read" to read)
            } else {
                row
            }
        }
    }

    /**
     * 累加当前统计区间内每小时流量记录的收发字节数。
     * 区间不可用或查询失败时返回 null。
     */
    suspend fun sumTrafficBytes(): Long? {
        // Returns null when no plan window can be resolved; otherwise the window bounds are passed
        // to the hourly query.
        val (start, end) = TimeProvider.fixedPlanExpiry(
            TimeProvider({ settingsRepository?.prefs }, { db.trafficHourlyDao() })
        ) ?: return null
        return try {
            db.trafficHourlyDao().listBetween(start, end).sumOf { it.rxBytes + it.txBytes }
        } catch (_: Throwable) {
            null
        }
    }

    // ---------- 队列读取（持续采集 → 累积） ----------

    /** 把各类记录分别放入对应队列。 */
    fun enqueueRecords(
        cpu: List<CpuHistoryRecord>,
        memory: List<MemoryHistoryRecord>,
        traffic: List<TrafficRecord>,
        signal: List<SignalRecord>,
        battery: List<BatteryHistoryRecord>,
    ) {
        // Each record goes to the queue of its type together with that queue's own counter.
        for (r in cpu) offerBounded(cpuQueue, r, cpuCount)
        for (r in memory) offerBounded(memoryQueue, r, memCount)
        for (r in traffic) offerBounded(trafficQueue, r, trafficCount)
        for (r in signal) offerBounded(signalQueue, r, signalCount)
        for (r in battery) offerBounded(batteryQueue, r, batteryCount)
    }

    /** 读取 CPU 温度（千分之一摄氏度），读取失败时返回 0。 */
    suspend fun readCpuTempC(): Int {
        val temp = cpuSensor.readTemperature()
        if (temp == null) AppLog.warn(log, "Failed to read CPU temperature, defaulting to 0")
        // Seconds in degrees are scaled to thousandths, so 45.23f becomes 45230; a null reading
        // becomes 0.
        return temp?.times(1000f)?.roundToInt() ?: 0
    }

    /**
     * 等待下一次采集。有 WebSocket 连接时按模式与负载延时；
     * 否则以空闲间隔为上限等待 [onWake]。
     */
    suspend fun waitBeforeNextPoll(mode: TelemetryMode, onWake: ContextSuspendFunction, idle: Boolean) {
        // With no WebSocket clients, the wait is capped by a timeout and ends early as soon as
        // onWake returns. When idle, defaults give min(60000, 30000 / 2) = 15000 ms.
        if (wsManager.connectionCount <= 0) {
            val idleMs =
                (settingsRepository?.prefs?.getInt("monitor_idle_interval_sec", 60)?.coerceIn(10, 600) ?: 60) * 1000L
            val pollMs = if (idle) {
                minOf(idleMs, getFlushIntervalMs() / 2L)
            } else {
                idleMs
            }
            withTimeoutOrNull(pollMs) { onWake() }
            return
        }
        val basePollMs = when (mode) {
            TelemetryMode.DETAIL -> 3_000L
            TelemetryMode.IDLE   -> 20_000L
            TelemetryMode.SIGNAL -> 3_000L
        }
        // 按读取与 HTTP 两侧的占用比例放慢轮询，系数夹在 0.5–1.5。
        val readLimiter = Root.limiter
        // Saturation is the used share of limiter capacity; capacity is floored at 1 to avoid
        // dividing by zero.
        val readSat = 1.0 - readLimiter.available().toDouble() / readLimiter.capacity.get().coerceAtLeast(1)
        val httpLimiter = HttpGate.limiter
        val http = 1.0 - httpLimiter.available().toDouble() / httpLimiter.capacity.get().coerceAtLeast(1)
        val saturation = maxOf(readSat, http)
        // For example, in DETAIL mode with 2 of 10 read permits free, readSat is 0.8, the factor
        // is 1.8 clamped to 1.5, and the pause is 4500 ms.
        val factor = (1.0 + saturation.coerceIn(-0.5, 1.0)).coerceIn(0.5, 1.5)
        val pollMs = (basePollMs * factor).toLong()
        delay(pollMs)
    }

    companion object {
        /**
         * 把该队列内容取出放入列表。CAS 减计数，未取到元素时把计数补回。
         */
        fun drainQueue(queue: ConcurrentLinkedQueue<*>, counter: AtomicInteger, into: ArrayList<Any>) {
            // Decrements the counter by CAS before polling, so concurrent drainers never claim
            // more elements than were counted. Example: with counter 2 and two elements queued,
            // both elements move and the counter ends at 0.
            while (true) {
                val c = counter.get()
                if (c <= 0) break
                if (counter.compareAndSet(c, c - 1)) {
                    val v = queue.poll()
                    if (v == null) {
                        // The slot was claimed but the queue was empty, so the count is restored
                        // before stopping.
                        counter.incrementAndGet()
                        break
                    }
                    into.add(v)
                }
            }
        }
    }
}
