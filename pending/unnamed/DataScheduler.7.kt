package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCodeDao
import java.time.LocalDate
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 设备数据采集定时器
 */
class DataScheduler(
    val deviceRepository: DeviceRepository,
    val webSocket: WebSocketManager,
    val dataProcessor: DeviceDataProcessor,
    val smsForwarder: SmsForwarder?,
    val smsReadStateDao: SmsReadStateDao,
    val settings: AppConfig?,
    val smsCodeDao: SmsVerificationCodeDao?,
    val smsReader: SmsReader,
    val networkMonitor: NetworkMonitor
) {

    @Volatile var trafficLimitProvider: SchedulerHook? = null
    @Volatile var trafficAutoOffGuard: TrafficAutoOffGuard? = null
    @Volatile var deviceEventWatcher: SchedulerHook? = null
    @Volatile var deviceEventSink: DeviceEventSink? = null
    @Volatile var notificationDispatcher: NotificationDispatcher? = null
    @Volatile var thumbPrewarmTask: ThumbPrewarmTask? = null
    var thumbPrewarmJob: Job? = null
    @Volatile var lastCollectTime: Long = 0L
    @Volatile var lastPushTime: Long = 0L
    var collectJob: Job? = null
    var heartbeatJob: Job? = null
    var smsForwardJob: Job? = null

    /** 调度是否在运行 */
    @Volatile var running = false

    /** 今日流量基线是否已从持久化中读取过 */
    @Volatile var baselineLoaded = false

    /** 启停代数：每次启动/停止自增，用于识别过期的停止清理 */
    @Volatile var generation = 0
    @Volatile var baselineDate: String? = null

    /** 当前是否处于 WS 实时推送模式 */
    @Volatile var realtimePush = false
    @Volatile var baselineRx: Long = 0L
    @Volatile var pendingSignal: Int? = null
    @Volatile var baselineTx: Long = 0L

    var batteryMonitor: BatteryMonitor? = null

    val bootGraceMs = android.os.SystemClock.elapsedRealtime()

    val logTag = "DataScheduler"

    /**
     * SupervisorJob keeps one failing loop from cancelling the other loops.
     */
    val scheduler: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val lock = Any()

    @Volatile var monitorEnabled = false

    val refreshSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    val syncSignal: Channel<Unit> = Channel(Channel.CONFLATED)

    /** 今日流量 (rx, tx) 增量 */
    val todayTraffic: MutableStateFlow<Pair<Long, Long>> = MutableStateFlow(Pair(0L, 0L))

    /** 活跃采集协程注册表：停采时统一取消并清空 */
    val activeJobs = CopyOnWriteArrayList<Job>()

    /**
     * True starts all loops if they are not running; false stops them only when running.
     */
    fun applyColdCollectionState(enabled: Boolean) {
        monitorEnabled = enabled
        val shouldRun = monitorEnabled
        AppLog.info(logTag, "applyColdCollectionState: monitorEnabled=$monitorEnabled, shouldRun=$shouldRun")
        if (shouldRun) {
            // Check-and-set under the lock, so concurrent enable calls start the loops only once
            // while running.
            synchronized(lock) {
                if (running) {
                    return
                }
                running = true
            }
            generation++
            AppLog.info(logTag, "Starting data scheduler")
            // Seeds push mode from the current connection count before watchConnections runs.
            realtimePush = webSocket.connectionCount > 0
            scheduler.launch { watchConnections() }
            scheduler.launch { dispatchNotifications() }
            collectJob = scheduler.launch { collectLoop() }
            // Cancels any earlier heartbeat so only one heartbeat loop is left.
            heartbeatJob?.cancel()
            heartbeatJob = scheduler.launch { heartbeatLoop(false) }
            scheduler.launch { trafficLoop() }
            if (smsForwarder != null) {
                smsForwardJob = scheduler.launch { smsForwardLoop() }
            }
            scheduler.launch { smsLoop() }
            scheduler.launch { cellLoop() }
            scheduler.launch { batteryLoop() }
            scheduler.launch { signalLoop() }
            scheduler.launch { trafficLimitLoop() }
            scheduler.launch { deviceEventLoop() }
            scheduler.launch { cleanupLoop() }
            scheduler.launch { refreshLoop() }
            scheduler.launch { syncLoop() }
            // Prewarm starts here only if a task is already attached; otherwise
            // attachThumbPrewarmTask starts it once running is true.
            if (thumbPrewarmTask != null) {
                startThumbPrewarm()
                return
            }
        } else if (running) {
            stopScheduler()
        }
    }

    fun startThumbPrewarm() {
        // Keeps a single prewarm loop. Registering the job lets cancelActiveJobs stop it.
        thumbPrewarmJob?.cancel()
        val job = scheduler.launch { thumbPrewarmLoop() }
        activeJobs.add(job)
        thumbPrewarmJob = job
    }

    fun stopScheduler() {
        synchronized(lock) {
            running = false
        }
        generation++
        val currentGeneration = generation
        AppLog.info(logTag, "Stopping data scheduler")
        collectJob?.cancel()
        heartbeatJob?.cancel()
        smsForwardJob?.cancel()
        // 期间未被重新启动时才清理活跃协程
        if (currentGeneration == generation && !running) {
            cancelActiveJobs()
        }
        // Passes this stop's generation so the later cleanup can tell whether a newer start or
        // stop has replaced it.
        ioScope.launch { finishStop(currentGeneration) }
    }

    fun updateTodayTraffic(rxBytes: Long, txBytes: Long) {
        if (!baselineLoaded) {
            // Set before parsing so a bad or missing saved value is read only once per instance. A
            // parse failure clears the date, which forces a rebuild below.
            baselineLoaded = true
            val saved = settings?.prefs?.getString("traffic_daily_baseline", null)
            if (saved != null) {
                try {
                    val baseline = Json.parseToJsonElement(saved).jsonObject
                    baselineDate = baseline["date"]?.jsonPrimitive?.contentOrNull
                    baselineRx = baseline["rx"]?.jsonPrimitive?.longOrNull ?: 0L
                    baselineTx = baseline["tx"]?.jsonPrimitive?.longOrNull ?: 0L
                } catch (e: Exception) {
                    AppLog.warn(logTag, "今日流量基线解析失败，按重建处理: " + e.message)
                    baselineDate = null
                }
            }
        }
        val today = LocalDate.now().toString()
        // 跨天或计数回落时重建基线
        if (baselineDate != today || rxBytes < baselineRx || txBytes < baselineTx) {
            baselineDate = today
            baselineRx = rxBytes
            baselineTx = txBytes
            val config = settings
            if (config != null) {
                val json = JsonObject(
                    mapOf(
                        "date" to JsonPrimitive(today),
                        "rx" to JsonPrimitive(rxBytes),
                        "tx" to JsonPrimitive(txBytes)
                    )
                ).toString()
                val editor = config.prefs.edit()
                editor.putString("traffic_daily_baseline", json)
                // apply() writes asynchronously, so the persisted baseline may lag the in-memory
                // one briefly.
                editor.apply()
            }
            AppLog.debug(logTag, "今日流量基线重建: date=$today rx=$rxBytes tx=$txBytes")
        }
        val rxDelta = rxBytes - baselineRx
        val txDelta = txBytes - baselineTx
        // With baseline rx=1000, a reading of 1500 gives 500. A reading of 200 would already have
        // rebuilt the baseline to 200 above, giving 0. The clamp keeps both values at zero or
        // above.
        todayTraffic.value = Pair(if (rxDelta < 0L) 0L else rxDelta, if (txDelta >= 0L) txDelta else 0L)
    }

    fun applyRealtimePushState() {
        val realtime = webSocket.connectionCount > 0
        val wasRealtime = realtimePush
        AppLog.info(logTag, "applyRealtimePushState: wsConn=${webSocket.connectionCount}, realtimePush=$realtime")
        realtimePush = realtime
        // WS 重连边沿才补发刷新
        if (realtime && !wasRealtime) {
            refreshSignal.trySend(Unit)
            syncSignal.trySend(Unit)
        }
    }

    fun attachDeviceEventWatcher(watcher: SchedulerHook, sink: DeviceEventSink) {
        deviceEventWatcher = watcher
        deviceEventSink = sink
        AppLog.info(logTag, "DeviceEventWatcher attached")
    }

    fun attachNotificationDispatcher(dispatcher: NotificationDispatcher) {
        notificationDispatcher = dispatcher
        AppLog.info(logTag, "通知分发器" + "已接入")
    }

    fun attachThumbPrewarmTask(task: ThumbPrewarmTask) {
        thumbPrewarmTask = task
        if (running) {
            startThumbPrewarm()
        }
        AppLog.info(logTag, "ThumbPrewarmTask attached")
    }

    fun attachTrafficAutoOffGuard(guard: TrafficAutoOffGuard) {
        trafficAutoOffGuard = guard
        AppLog.info(logTag, "TrafficAutoOffGuard attached")
    }

    fun attachTrafficLimitProvider(provider: SchedulerHook) {
        trafficLimitProvider = provider
        AppLog.info(logTag, "TrafficLimitProvider attached")
    }

    /** 验证码开关打开时回扫历史短信；读取失败返回 false 以便下一轮重试 */
    suspend fun rescanHistorySmsCodes(reader: SmsReader, knownCodes: HashMap<String, Long>): Boolean {
        // Without a code store there is nothing to import, so this counts as done and is not
        // retried.
        if (smsCodeDao == null) {
            return true
        }
        val all: List<SmsRecord> = try {
            reader.readRecent(100)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.warn(logTag, "验证码回扫失败：读历史短信异常，下一轮重试: " + e.message)
            return false
        }
        var hours = 24
        val config = settings
        if (config != null) {
            hours = config.prefs.getInt("sms_code_cleanup_hours", 24)
        }
        // 24 hours gives a cutoff of now minus 86,400,000 ms. Zero or negative hours disables the
        // time filter.
        val cutoff = if (hours > 0) {
            System.currentTimeMillis() - hours * 3600000L
        } else {
            0L
        }
        val candidates = if (cutoff > 0L) {
            all.filter { it.timestamp >= cutoff }
        } else {
            all
        }
        val inserted = importSmsCodes(reader, candidates, knownCodes)
        AppLog.info(
            logTag,
            "验证码开关刚打开：回扫历史短信 ${candidates.size}/${all.size} 条（limit=100, 保留窗口=${hours}h），新入库 $inserted 条"
        )
        return true
    }

    fun cancelActiveJobs() {
        for (job in activeJobs) {
            job.cancel()
        }
        activeJobs.clear()
        // Cancelling only children leaves the scheduler's own job active, so the scope can launch
        // loops again on the next start.
        val parent = scheduler.coroutineContext[Job]
        if (parent != null) {
            for (child in parent.children.filter { isStoppableChild(it) }) {
                try {
                    child.cancel()
                } catch (e: Throwable) {
                    // 单个子协程取消失败不影响其余
                }
            }
        }
    }
}
