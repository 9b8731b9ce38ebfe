/*
 * Runs the device monitoring schedule. Once enabled, it launches coroutines on one supervisor
 * scope that read CPU, memory, battery, signal and modem traffic. They publish the latest values
 * in state flows, broadcast them to WebSocket clients and hand history rows to five per-metric
 * queues, each paired with an atomic counter. flushBuffers drains those queues and writes the
 * batch through database.flushAllBuffers, putting the rows back when the write fails. Traffic
 * counters also feed a daily baseline and an hourly sampler kept in SharedPreferences, while the
 * limit check, SMS polling, forwarding and cleanup run as further loops. Start and stop both go
 * through applyColdCollectionState, which guards running with lock and bumps the generation
 * counter.
 */
package unnamed

import android.os.SystemClock
import androidx.room.withTransaction
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.collector.system.MemoryInfo
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.SmsReadState
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCodeDao
import com.garmevel.core.database.TrafficHourlyAccumulator
import com.garmevel.core.database.TrafficRecord
import com.garmevel.notify.NotificationDispatcher
import android.content.SharedPreferences
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * 设备数据采集定时器
 * 使用内存缓冲 + 批量写入，减少SQLite I/O操作
 */
class DataScheduler(
    val database: AppDatabase,
    val webSocket: WebSocketManager,
    val settings: AppConfig?,
    val statsReader: SystemStatsReader,
    val gateway: ModemDefaults?,
    val connectionMonitor: ConnectionMonitor,
    val alertNotifier: AlertNotifier?,
    val smsReadStateDao: SmsReadStateDao?,
    val smsCodeDao: SmsVerificationCodeDao?,
    /** 本机型是否声明电池能力；未声明时跳过电量告警检查。 */
    val batteryDeclared: Boolean,
) {
    @Volatile var trafficLimitProvider: SchedulerHook? = null
    /** The task scheduler whose rules the traffic totals are reported to. */
    @Volatile var session: RuleEngine? = null
    /**
     * Invoked by checkDeviceEvents; attachDeviceEventWatcher sets it together with
     * deviceEventSink.
     */
    @Volatile var deviceEventWatcher: SchedulerHook? = null
    /**
     * When this is non-null at start, or when it is attached while running, startThumbPrewarm
     * launches its run().
     */
    @Volatile var thumbPrewarmTask: ThumbPrewarmTask? = null
    /**
     * Registered in activeJobs, and excluded by isStoppableChild so the child sweep in
     * cancelActiveJobs does not cancel it a second time.
     */
    var thumbPrewarmJob: Job? = null
    @Volatile var lastCollectTime: Long = 0L
    @Volatile var lastPushTime: Long = 0L
    /**
     * collectJob, heartbeatJob and smsForwardJob are the only jobs stopScheduler cancels by name;
     * the other loops stop through cancelActiveJobs or by seeing running turn false.
     */
    var collectJob: Job? = null
    var heartbeatJob: Job? = null
    var smsForwardJob: Job? = null

    /** Mails the SMS received since its last pass; set before the scheduler starts. */
    @Volatile var smsForwarder: SmsForwarder? = null

    /** The SMS poll's side (read states, rules, codes, notices); set before the scheduler starts. */
    @Volatile var smsPoller: SmsCachePoller? = null

    /** 调度是否在运行 */
    @Volatile var running = false

    /** 今日流量基线是否已从持久化中读取过 */
    @Volatile var baselineLoaded = false

    /** 启停代数：每次启动/停止自增，用于识别过期的停止清理 */
    @Volatile var generation = 0
    /**
     * Local date text, as LocalDate.toString gives it, of the day the traffic baseline was taken;
     * null forces a rebuild on the next update.
     */
    @Volatile var baselineDate: String? = null

    /** 当前是否处于 WS 实时推送模式 */
    @Volatile var realtimePush = false
    /**
     * Monthly rx counter value at the moment the baseline was taken; today's rx is the current
     * counter minus this.
     */
    @Volatile var baselineRx: Long = 0L
    @Volatile var pendingSignal: Int? = null
    @Volatile var baselineTx: Long = 0L

    /**
     * Default boot grace of 90 s, used when settings is null or the monitor_boot_grace_ms
     * preference is absent; a stored value is clamped to 10..300 s.
     */
    val bootGraceMs = 90_000L

    @JvmField val logTag = "DataScheduler"

    /**
     * SupervisorJob keeps one failing loop from cancelling its siblings, and uncaught exceptions
     * reach BackendExceptionHandler(this). The root Job itself is never cancelled here, so a later
     * start can launch on the same scope.
     */
    val scheduler: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + BackendExceptionHandler(this))

    /**
     * Kept apart from scheduler, so the finishStop launched by stopScheduler is not among the
     * scheduler children that cancelActiveJobs sweeps.
     */
    val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Guards only the check-and-set of running, so that two concurrent starts cannot both pass the
     * running test.
     */
    val lock = Any()

    @Volatile var monitorEnabled = false

    /**
     * Both channels are conflated, so any number of reconnect edges before the consumer runs
     * collapse into one pending wake, and trySend never suspends the caller.
     */
    val refreshSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    val syncSignal: Channel<Unit> = Channel(Channel.CONFLATED)

    /** 今日流量 (rx, tx) 增量 */
    val todayTraffic: MutableStateFlow<Pair<Long, Long>> = MutableStateFlow(Pair(0L, 0L))

    /** 活跃采集协程注册表：停采时统一取消并清空 */
    val activeJobs = CopyOnWriteArrayList<Job>()

    /**
     * Stores the enabled flag and starts or stops to match it. An enabled call while already
     * running returns at once, so repeated enables do not launch a second set of loops. A disabled
     * call only stops when running is true. smsForwardLoop is launched only if smsForwarder is
     * already set at this point, and a forwarder attached later is not started by this call.
     */
    fun applyColdCollectionState(enabled: Boolean) {
        monitorEnabled = enabled
        val shouldRun = monitorEnabled
        AppLog.info(logTag, "applyColdCollectionState: monitorEnabled=$monitorEnabled, shouldRun=$shouldRun")
        if (shouldRun) {
            synchronized(lock) {
                if (running) {
                    return
                }
                running = true
            }
            // Bumped after running is set, so a stop cleanup that captured an earlier generation
            // can tell that a newer start has happened.
            generation++
            AppLog.info(logTag, "Starting data scheduler")
            // Seeded from the current connection count so the first rounds broadcast without
            // waiting for watchConnections to emit.
            realtimePush = webSocket.connectionCount > 0
            scheduler.launch { watchConnections() }
            scheduler.launch { dispatchNotifications() }
            collectJob = scheduler.launch { collectLoop() }
            // Cancels any heartbeat left from an earlier run before launching a new one, so at
            // most one heartbeat loop remains in heartbeatJob. The false argument skips the
            // immediate heartbeat.
            heartbeatJob?.cancel()
            heartbeatJob = scheduler.launch { heartbeatLoop(false) }
            scheduler.launch { trafficLoop() }
            if (smsForwarder != null) {
                smsForwardJob = scheduler.launch { smsForwardLoop() }
            }
            scheduler.launch { cellLoop() }
            scheduler.launch { batteryLoop() }
            scheduler.launch { signalLoop() }
            scheduler.launch { trafficLimitLoop() }
            scheduler.launch { deviceEventLoop() }
            scheduler.launch { cleanupLoop() }
            scheduler.launch { refreshLoop() }
            scheduler.launch { syncLoop() }
            scheduler.launch { smsLoop() }
            scheduler.launch { thermalLoop() }
            if (thumbPrewarmTask != null) {
                startThumbPrewarm()
                return
            }
        } else if (running) {
            stopScheduler()
        }
    }
    /**
     * Cancels the previous prewarm job first, so attaching while running never leaves two prewarm
     * loops. The new job goes into activeJobs, which lets cancelActiveJobs stop it.
     */
    fun startThumbPrewarm() {
        thumbPrewarmJob?.cancel()
        val job = scheduler.launch { thumbPrewarmLoop() }
        activeJobs.add(job)
        thumbPrewarmJob = job
    }

    /**
     * If the scheduler is not running, the task only starts at the next applyColdCollectionState
     * start.
     */
    fun attachThumbPrewarmTask(task: ThumbPrewarmTask) {
        thumbPrewarmTask = task
        if (running) {
            startThumbPrewarm()
        }
        AppLog.info(logTag, "ThumbPrewarmTask attached")
    }

    /**
     * Clears running under lock, then bumps generation and captures it for the cleanup. smsLoop
     * and smsForwardLoop test running and leave at their next check. The remaining loops stop
     * through cancellation.
     */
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
        // Runs on ioScope with the captured generation, so the cleanup outlives the scheduler
        // children that were just cancelled.
        ioScope.launch { finishStop(currentGeneration) }
    }

    /**
     * Turns the modem's monthly counters into today's usage. The saved baseline, a JSON object
     * with date, rx and tx under traffic_daily_baseline, is read once per instance. baselineLoaded
     * is set before parsing, so a bad value is not parsed again. Example: a baseline rx of 5,000
     * and a counter of 12,000 publish an rx of 7,000. A counter of 3,000 falls below the baseline,
     * which rebuilds it and publishes 0.
     */
    fun updateTodayTraffic(rxBytes: Long, txBytes: Long) {
        if (!baselineLoaded) {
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
        // LocalDate.now() uses the system default zone, so a new day, and with it a rebuild,
        // starts at local midnight.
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
                editor.apply()
            }
            AppLog.debug(logTag, "今日流量基线重建: date=$today rx=$rxBytes tx=$txBytes")
        }
        val rxDelta = rxBytes - baselineRx
        val txDelta = txBytes - baselineTx
        // Both deltas are clamped at 0, although right after a rebuild they are exactly 0.
        todayTraffic.value = Pair(if (rxDelta < 0L) 0L else rxDelta, if (txDelta >= 0L) txDelta else 0L)
    }

    /**
     * Called for every emission of webSocket.connections. Only the edge from no clients to at
     * least one client sends the wake signals, so a flow that keeps emitting while clients stay
     * connected does not force extra rounds. Dropping to zero clients only turns the broadcasts
     * off.
     */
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

    fun attachTrafficLimitProvider(provider: SchedulerHook) {
        trafficLimitProvider = provider
        AppLog.info(logTag, "TrafficLimitProvider attached")
    }

    /**
     * First cancels the registered jobs and empties the registry, then cancels every active
     * scheduler child except the prewarm job. That child sweep is what stops loops launched
     * without a stored Job, such as flushJob. A failure to cancel one child is swallowed so the
     * rest are still cancelled.
     */
    fun cancelActiveJobs() {
        for (job in activeJobs) {
            job.cancel()
        }
        activeJobs.clear()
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
    // 最新采集值，供实时显示
    val cpuState = MutableStateFlow<CpuSnapshot?>(null)
    /**
     * memoryState and batteryState are updated on every successful read, even during the boot
     * grace, because only the database rows wait for the grace to pass.
     */
    val memoryState = MutableStateFlow<MemoryInfo?>(null)
    val batteryState = MutableStateFlow<Map<String, Any?>?>(null)

    /**
     * batteryState is always refreshed before any gate, so the display keeps working when a round
     * stores nothing. A row is queued only when battery capability is declared, percent is 0 or
     * more and the boot grace has passed.
     */
    suspend fun collectBattery() {
        try {
            val level = statsReader.readBattery()
            batteryState.value = level

            // 本机型未声明电池能力：电量只用于显示，不入库、不告警
            if (!batteryDeclared) {
                AppLog.warn(logTag, "collectBattery: 本机型未声明电池能力，电量只用于显示，不入库、不告警")
                return
            }

            // A missing or non-numeric percent becomes -1 and skips the round; a Double of 87.6
            // becomes 87.
            val percent = (level["percent"] as? Number)?.toInt() ?: -1
            if (percent < 0) {
                AppLog.warn(logTag, "Skip battery record/alert: level unavailable")
                return
            }
            val isCharging = (level["is_charging"] as? Boolean) ?: false
            if (!isPastBootGrace()) return   // 开机宽限期内不入库、不告警
            // A missing or non-positive temperature or voltage is stored as 0.0 rather than being
            // left out of the row.
            val temp = (level["temperature"] as? Number)?.toDouble()?.takeIf { it > 0 } ?: 0.0
            val voltage = (level["voltage"] as? Number)?.toDouble()?.takeIf { it > 0 } ?: 0.0
            offerBounded(batteryQueue, BatteryHistoryRecord(level = percent, isCharging = isCharging, temperature = temp, voltage = voltage), batteryCount)
        } catch (e: CancellationException) {
            throw e                        // 必须重抛取消
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect battery", e)
        }
    }

    /**
     * The snapshot and the broadcast happen before the boot-grace test, so live clients see CPU
     * data at once while rows wait for the grace. Inside the grace, the log line recomputes the
     * grace with the same preference and clamp that isPastBootGrace uses.
     */
    suspend fun collectCpu() {
        try {
            val cpu = statsReader.readCpu()
            cpuState.value = CpuSnapshot(cpu.usagePercent, cpu.coreCount, cpu.temperature)
            if (realtimePush) {
                webSocket.broadcast(
                    "cpu",
                    mapOf(
                        "usage_percent" to cpu.usagePercent,
                        "core_count" to cpu.coreCount,
                        "cores" to cpu.cores.map { core ->
                            mapOf(
                                "core" to core.core,
                                "freq_mhz" to core.freqMhz,
                                "freq_display" to core.freqDisplay
                            )
                        },
                        "temperature" to cpu.temperature
                    )
                )
            }
            if (!isPastBootGrace()) {
                val elapsed = SystemClock.elapsedRealtime()
                val grace = if (settings != null) {
                    settings.prefs.getLong("monitor_boot_grace_ms", bootGraceMs).coerceIn(10_000L, 300_000L)
                } else {
                    bootGraceMs
                }
                AppLog.info(logTag, "Diag: boot grace 未过，CPU 不写库 elapsed=${elapsed}ms grace=${grace}ms")
                return
            }
            // 记录各核中的最高频率
            val maxFreq = cpu.cores.maxOfOrNull { it.freqMhz } ?: 0.0
            offerBounded(
                cpuQueue,
                CpuHistoryRecord(usagePercent = cpu.usagePercent, coreCount = cpu.coreCount, maxFreqMhz = maxFreq, temperature = cpu.temperature),
                cpuCount
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect CPU", e)
            val elapsed = SystemClock.elapsedRealtime()
            AppLog.info(logTag, "Diag: CPU 采集失败 elapsed=${elapsed}ms err=${e.javaClass.simpleName}:${e.message}")
        }
    }

    /**
     * Follows the same order as collectCpu: publish, broadcast if live, and queue a row only once
     * the boot grace has passed.
     */
    suspend fun collectMemory() {
        try {
            val memory = statsReader.readMemory()
            memoryState.value = memory
            if (realtimePush) {
                webSocket.broadcast(
                    "memory",
                    mapOf(
                        "total" to memory.total,
                        "used" to memory.used,
                        "available" to memory.available,
                        "free" to memory.free,
                        "buffers" to memory.buffers,
                        "cached" to memory.cached,
                        "usage_percent" to memory.usagePercent
                    )
                )
            }
            if (!isPastBootGrace()) return
            offerBounded(
                memoryQueue,
                MemoryHistoryRecord(total = memory.total, used = memory.used, available = memory.available, usagePercent = memory.usagePercent),
                memCount
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect memory", e)
        }
    }

    // 信号编解码：JsonObject → Map、Map → SignalRecord（供 flush 使用）
    val signalMapper = SignalMapper()

    // 最近一轮的实时下行 / 上行吞吐
    @Volatile var lastCpuTime: Long = 0L
    /**
     * Despite its name, it holds the tx throughput from realtime_tx_thrpt (lastCpuTime holds rx),
     * and collectTraffic uses the pair as its ready-made rates.
     */
    @Volatile var lastMemoryTime: Long = 0L

    // collectSignal 的 flush 守卫诊断计数（仅 rsrp/sinr/rssi 全 0 才跳过）。连续 10 轮
    // 未入库打一条诊断，便于定位「信号曲线出现断层」。
    var signalFlushSkipCount: Int = 0

    // ========== 信号数据（最新快照，供 API 当前值查询） ==========
    val _latestSignal = MutableStateFlow<SignalRecord?>(null)
    val _latestSignalMap = MutableStateFlow<Map<String, Any?>>(emptyMap())

    /**
     * Reads the modem signal with a 5 s limit and maps it through signalMapper; a failed or
     * timed-out read passes null to toMap. Rows whose rsrp, sinr and rssi are all 0 are not
     * queued, but they still become the latest snapshot. The skip counter warns only on exactly
     * the 10th consecutive skip and resets when a row is queued, so one stall logs once.
     */
    suspend fun collectSignal() {
        try {
            // 读取超时或失败时本轮按空数据处理
            val signal: JsonObject? = try {
                // TimeoutCancellationException extends CancellationException, so it must be caught
                // before the rethrowing clause, or a slow modem would end the round as a
                // cancellation.
                withTimeout(5000L) { fetchSignal() }
            } catch (e: TimeoutCancellationException) {
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (signal != null) {
                // Throughput is updated only when a signal object arrived, so a failed read keeps
                // the previous rates for collectTraffic.
                val rx = signal["realtime_rx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
                val tx = signal["realtime_tx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
                lastCpuTime = rx
                lastMemoryTime = tx
            }
            val signalMap = signalMapper.toMap(signal)
            val record = signalMapper.toRecord(signalMap)
            if (record.rsrp == 0 && record.sinr == 0 && record.rssi == 0) {
                if (++signalFlushSkipCount == 10) {
                    AppLog.warn(
                        logTag,
                        "Diag: 信号全 0 连续 10 轮未入库（rsrp=" + record.rsrp + ", sinr=" + record.sinr +
                            ", rssi=" + record.rssi +
                            "）→ signal 曲线会出现断层；通常是 goform 5s 超时或 modem 未注册"
                    )
                }
            } else {
                val skipped = signalFlushSkipCount
                if (skipped >= 10) {
                    AppLog.info(logTag, "Diag: 信号恢复入库（此前连续 " + skipped + " 轮全 0 未入库）")
                }
                signalFlushSkipCount = 0
                offerBounded(signalQueue, record, signalCount)
            }
            _latestSignal.value = record
            _latestSignalMap.value = signalMap

            // 广播时略去空字符串和空 JSON 值
            val payload = LinkedHashMap<String, Any?>()
            // JSON values are tested by their text with quotes trimmed, so JsonPrimitive("")
            // (printed with its quotes) counts as empty and is left out.
            for ((key, value) in signalMap) {
                val empty = when (value) {
                    is String -> value.isEmpty()
                    is JsonElement -> value.toString().trim('"').isEmpty()
                    else -> false
                }
                if (empty) continue
                payload[key] = value
            }
            if (realtimePush) {
                webSocket.broadcast("signal", payload)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect signal", e)
        }
    }
    /**
     * In collectTraffic this holds the previous cumulative tx bytes used for the derived tx rate.
     */
    @Volatile var lastSignalTime: Long = 0
    /**
     * Holds the elapsedRealtime of the previous traffic sample; 0 means there is no sample yet,
     * which blocks the derived rate.
     */
    @Volatile var lastBatteryTime: Long = 0
    /**
     * Holds the previous cumulative rx bytes used for the derived rx rate.
     */
    @Volatile var lastTrafficTime: Long = 0
    @Volatile var lastSnapshotTime: Long = 0

    val trafficState = MutableStateFlow<TrafficRecord?>(null)

    // ==================== Traffic ====================

    suspend fun flushSafely() {
        // Keeps a flush failure from ending the flush loop. A cancellation-type exception is
        // rethrown only when this coroutine really is cancelled; otherwise it is logged and the
        // loop goes on.
        try { flushBuffers() }
        catch (e: CancellationException) {
            coroutineContext.isActive.let { alive ->
                if (alive) AppLog.warn(logTag, "Diag: flush 抛出取消类异常但协程未取消（按可恢复处理，循环继续）: ${e::class.java.simpleName}: ${e.message}")
                else throw e
            }
        }
        catch (e: Exception) { AppLog.warn(logTag, "Diag: flush 轮次异常（已忽略，循环继续）: ${e::class.java.simpleName}: ${e.message}") }
    }

    /**
     * Builds one traffic row from the monthly counters, first triggering a goform read when no
     * counters exist yet. Unlike the other collectors, it queues the row even during the boot
     * grace. The limit check is the only step here that waits for the grace.
     */
    suspend fun collectTraffic() {
        try {
            var phase = _trafficFlow.value
            // 尚无累计字节快照时先采集一次再读取
            if (phase == null) {
                collectGoformTraffic()
                phase = _trafficFlow.value
            }
            val rx = phase?.first ?: 0L
            val tx = phase?.second ?: 0L

            val now = System.currentTimeMillis()
            val bootNow = android.os.SystemClock.elapsedRealtime()

            // 没有现成速率时，按两次采样的累计字节差值估算速率
            var rxRate = lastCpuTime
            var txRate = lastMemoryTime
            // Rates are derived only when both ready-made rates are 0. Example: previous rx
            // 10,000,000 at 100,000 ms elapsed and now 10,600,000 at 103,000 ms give dt = 3.0 s
            // and an rx rate of 200,000 B/s. A gap of 0.5 s or less keeps the rates at 0, and a
            // counter drop clamps to 0.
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
            // The previous sample is replaced every round, even when the rates came from
            // throughput, so a later derived rate measures from the most recent counters.
            lastTrafficTime = rx
            lastSignalTime = tx
            lastBatteryTime = bootNow

            val result = TrafficRecord(
                rxBytes = rx,
                txBytes = tx,
                rxSpeed = rxRate,
                txSpeed = txRate
            )
            offerBounded(trafficQueue, result, trafficCount)
            trafficState.value = result

            // Gated on running rather than on realtimePush, unlike the CPU, memory and signal
            // broadcasts.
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

            // 有流量且 isPastBootGrace() 为真时：上报 MB 用量并检查流量阈值
            if (!(rx <= 0 && tx <= 0) && isPastBootGrace()) {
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
     * Returns the warning temperature in thousandths of a degree, the unit readCpuTempC uses: a
     * stored 75 gives 75,000, and values are clamped to 50..90 °C with 70 as the default.
     */
    fun thermalWarnMs(): Int =
        (settings?.prefs?.getInt("monitor_thermal_warn_c", 70)?.coerceIn(50, 90) ?: 70) * 1000

    /**
     * Returns the critical temperature in thousandths of a degree, clamped to 55..100 °C with 80
     * as the default.
     */
    fun thermalCriticalMs(): Int =
        (settings?.prefs?.getInt("monitor_thermal_critical_c", 80)?.coerceIn(55, 100) ?: 80) * 1000

    // ==================== SMS Read State Init ====================
    /** 检查温度、电量与连接状态告警；启动保护期结束前不检查。 */
    suspend fun checkLocalAlerts() {
        val bc = alertNotifier
        // Returns while still within the boot grace period, since isPastBootGrace() is true only
        // once it has passed.
        if (bc == null || !isPastBootGrace()) return
        // The three checks sit in separate try blocks, so a failing temperature read does not skip
        // the battery or connection check. The reading is converted back to degrees, for example
        // 72,500 to 72.5, and 0 means no reading.
        try {
            val tc = readCpuTempC()
            if (tc > 0) bc.checkTemperature(tc / 1000.0)
        } catch (e: Exception) {
            AppLog.warn(logTag, "scanLocalAlerts: 温度检查失败: ${e.message}")
        }
        try {
            if (!batteryDeclared) {
                AppLog.warn(logTag, "scanLocalAlerts: 本机型未声明电池能力，跳过电量告警检查（电量只用于显示）")
            } else {
                val b = statsReader.readBattery()
                // percent is taken only when it is boxed as an Int; any other type falls back to a
                // numeric level, and a missing or negative value skips the battery check.
                val level = (b["percent"] as? Int) ?: (b["level"] as? Number)?.toInt()
                val charging = (b["is_charging"] as? Boolean) ?: false
                if (level != null && level >= 0) bc.checkBattery(level, charging)
            }
        } catch (e: Exception) {
            AppLog.warn(logTag, "scanLocalAlerts: 电池检查失败: ${e.message}")
        }
        try {
            val connected = connectionMonitor.isConnected()
            // The SSID is read only while connected; otherwise an empty string is passed along
            // with the disconnected state.
            val ssid = if (connected) connectionMonitor.currentSsid() else ""
            bc.checkConnection(ssid, connected)
        } catch (e: Exception) {
            AppLog.warn(logTag, "scanLocalAlerts: 连接状态检查失败: ${e.message}")
        }
    }

    /** 每次读取 flush 间隔，支持动态配置。 */
    fun getFlushIntervalMs(): Long =
        (settings?.prefs?.getInt("monitor_flush_interval_sec", 30)?.coerceIn(5, 300) ?: 30) * 1000L

    // ---------- 信号 ----------

    /** 开机后是否已超过启动保护期。 */
    fun isPastBootGrace(): Boolean =
        SystemClock.elapsedRealtime() >=
            (settings?.prefs?.getLong("monitor_boot_grace_ms", bootGraceMs)?.coerceIn(10000L, 300000L)
                ?: bootGraceMs)

    /**
     * 短信读取状态注入：把单页列表里的 `id` 批量映射为真实已读状态。
     * 仅在调用方持有 Dao 时才会真正执行查询；查不到的记录视为已读。
     */
    suspend fun attachReadStates(
        rows: ArrayList<Map<String, Any?>>,
    ): List<Map<String, Any?>> {
        // Empty input, or no DAO, returns the rows unchanged, with no read key added.
        if (rows.isEmpty()) return rows
        val dao = smsReadStateDao ?: return rows
        // Only rows whose id is boxed as Long take part; rows with another id type pass through
        // untouched.
        val ids = rows.mapNotNull { it["id"] as? Long }
        val readMap: Map<Long, Boolean> = try {
            // A failed query yields an empty map, which marks every row as read through the
            // default below.
            dao.getReadStates(ids).associate { it.msg_id to it.read }
        } catch (e: Exception) {
            emptyMap()
        }
        return rows.map { row ->
            val idLong = row["id"] as? Long
            if (idLong != null) {
                // An id with no stored state counts as read, so only ids stored with read = false
                // show as unread.
                val read = readMap[idLong] ?: true
                row + ("read" to read)
            } else {
                row
            }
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
        // Used by flushBuffers to put a failed batch back. Every record goes through offerBounded
        // with its queue's counter, so counter and queue stay paired for drainQueue.
        for (r in cpu) offerBounded(cpuQueue, r, cpuCount)
        for (r in memory) offerBounded(memoryQueue, r, memCount)
        for (r in traffic) offerBounded(trafficQueue, r, trafficCount)
        for (r in signal) offerBounded(signalQueue, r, signalCount)
        for (r in battery) offerBounded(batteryQueue, r, batteryCount)
    }

    /** 读取 CPU 温度（千分之一摄氏度），读取失败时返回 0。 */
    suspend fun readCpuTempC(): Int {
        // Converts degrees to thousandths, for example 45.67 to 45,670. A null reading returns 0,
        // which checkLocalAlerts treats as no value.
        val temp = statsReader.readTemperature()
        if (temp == null) AppLog.warn(logTag, "Failed to read CPU temperature, defaulting to 0")
        return temp?.times(1000f)?.roundToInt() ?: 0
    }

    /**
     * 等待下一次采集。有 WebSocket 连接时按模式与负载延时；
     * 否则以空闲间隔为上限等待 [onWake]。
     */
    suspend fun waitBeforeNextPoll(mode: TelemetryMode, onWake: suspend () -> Unit, idle: Boolean) {
        // Without clients, the wait ends early when onWake returns, such as when a wake channel
        // delivers. The idle interval is clamped to 10..600 s, and an idle round waits the shorter
        // of that and half the flush interval. Example: 60 s idle with a 30 s flush waits up to 15
        // s.
        if (webSocket.connectionCount <= 0) {
            val idleMs =
                (settings?.prefs?.getInt("monitor_idle_interval_sec", 60)?.coerceIn(10, 600) ?: 60) * 1000L
            val pollMs = if (idle) {
                minOf(idleMs, getFlushIntervalMs() / 2L)
            } else {
                idleMs
            }
            withTimeoutOrNull(pollMs) { onWake() }
            return
        }
        // With clients connected, onWake is ignored and the wait is a fixed delay: 3 s for DETAIL
        // and SIGNAL, 20 s for IDLE.
        val basePollMs = when (mode) {
            TelemetryMode.DETAIL -> 3_000L
            TelemetryMode.IDLE   -> 20_000L
            TelemetryMode.SIGNAL -> 3_000L
        }
        val pollMs = basePollMs
        delay(pollMs)
    }

    /** 小时用量采样器： 重启后从 (KV)恢复。 */
    @Volatile var lastSample: TrafficHourlyAccumulator.Sample? = null
    /**
     * Makes the saved sample load at most once; it is set before parsing, so a bad value is not
     * parsed again each round.
     */
    @Volatile var samplerRestored = false

    /**
     * Feeds the monthly counters to TrafficHourlyAccumulator.decide with the last sample and the
     * system zone. A Record decision adds its rx and tx deltas to its hourStart bucket in the
     * hourly DAO. Every decision except a no-change skip saves the next sample, a JSON object with
     * at, rx and tx under traffic_hourly_sampler. Failures are logged, while cancellation is
     * rethrown.
     */
    suspend fun recordTrafficHourly(rx: Long, tx: Long) {
        try {
            if (!samplerRestored) {
                samplerRestored = true
                settings?.prefs?.getString("traffic_hourly_sampler", null)?.let { raw ->
                    try {
                        val o = Json.parseToJsonElement(raw).jsonObject
                        val sampleAt = o["at"]?.jsonPrimitive?.longOrNull
                        val sampleRx = o["rx"]?.jsonPrimitive?.longOrNull
                        val sampleTx = o["tx"]?.jsonPrimitive?.longOrNull
                        // A saved object missing any of at, rx or tx restores no sample, the same
                        // as a first run.
                        lastSample = if (sampleAt != null && sampleRx != null && sampleTx != null) {
                            TrafficHourlyAccumulator.Sample(atMs = sampleAt, rx = sampleRx, tx = sampleTx)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        AppLog.warn(logTag, "小时用量基准解析失败，按首次采样处理: ${e.message}")
                        // 明确丢弃坏基准，避免失败路径继续复用内存值。
                        lastSample = null
                    }
                }
            }
            val decision = TrafficHourlyAccumulator.decide(lastSample, System.currentTimeMillis(), rx, tx, ZoneId.systemDefault())
            val next = when (decision) {
                is TrafficHourlyAccumulator.Decision.SkipDelta -> {
                    if (decision.reason != "no-change") AppLog.info(logTag, "小时用量丢弃本次增量: ${decision.reason}")
                    decision.next
                }
                is TrafficHourlyAccumulator.Decision.Record -> decision.next
            }
            // The in-memory sample advances even on a skip, so the next delta is measured from the
            // sample the accumulator returned.
            lastSample = next
            // 无变化时基准未变，不落盘。
            if (decision !is TrafficHourlyAccumulator.Decision.SkipDelta || decision.reason != "no-change") {
                val s = settings
                if (s != null) {
                    val json = buildJsonObject {
                        put("at", next.atMs); put("rx", next.rx); put("tx", next.tx)
                    }.toString()
                    val editor: SharedPreferences.Editor = s.prefs.edit()
                    editor.putString("traffic_hourly_sampler", json)
                    editor.apply()
                }
            }
            // The sample is saved before the usage is added, so a failed addUsage still leaves the
            // sample advanced.
            if (decision is TrafficHourlyAccumulator.Decision.Record) {
                database.trafficHourlyDao().addUsage(decision.hourStart, decision.rxDelta, decision.txDelta, decision.next.atMs)
            }
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { AppLog.warn(logTag, "小时用量落库失败: ${e.message}") }
    }

    /**
     * Wall-clock time of the last limit check that passed the interval test; the initial 0 lets
     * the first call through.
     */
    @Volatile
    var lastCheckTime = 0L

    /**
     * Called with usage, limit bytes and alert percent; attachTrafficAutoOffGuard binds it to the
     * guard's check.
     */
    @Volatile
    var sampler: (suspend (Long, Long, Int) -> Unit)? = null

    /**
     * Holds the modem's monthly (rx, tx) counters. It is null until a goform read returns a
     * non-zero counter and is never reset to zeros.
     */
    val _trafficFlow = MutableStateFlow<Pair<Long, Long>?>(null)

    /**
     * 执行流量限额检查
     */
    suspend fun checkTrafficLimit(monthlyUsage: Long, currentTime: Long) {
        // Needs a gateway and at least one of batteryReporter and sampler. The interval is clamped
        // to 60..3600 s with 300 as the default. Example: with 300 s and a last check at 1,000,000
        // ms, a call at 1,120,000 returns at once. lastCheckTime is stored before the fetch, so a
        // failed or skipped check still waits a full interval.
        val gw = gateway ?: return
        val reporter = batteryReporter
        val listener = sampler
        if (reporter == null && listener == null) return
        val intervalMs = settings?.let {
            val sec = it.prefs.getInt("monitor_traffic_limit_check_sec", 300).coerceIn(60, 3600)
            sec * 1000L
        } ?: 300_000L
        if (currentTime - lastCheckTime < intervalMs) return
        lastCheckTime = currentTime

        try {
            // The 8 s outer limit wraps the gateway task's own 5 s timeout.
            val limitData = withTimeout(8_000L) {
                gw.fetchSuspendTask(GwTaskType.GET_TRAFFIC_LIMIT, timeoutMs = 5000L) as? JsonObject
            } ?: return

            val enabledRaw = limitData["enabled"]
            // A missing enabled field counts as on; present values other than "true" or "1" turn
            // the check off.
            val isEnabled = enabledRaw?.let {
                it.jsonPrimitive.content.let { s -> s == "true" || s == "1" }
            } ?: true
            if (!isEnabled) return

            val limitBytes = limitData["limit_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            // A missing or non-positive limit_bytes skips the round. The warning is logged only
            // when limit_value is present and is not "0", so a limit deliberately set to 0 stays
            // quiet.
            if (limitBytes <= 0) {
                // 无有效限额：本轮跳过；仅当 limit_value 非空且不为 "0" 时告警
                val limitValueRaw = limitData["limit_value"]
                val limitValueStr = limitValueRaw?.jsonPrimitive?.contentOrNull
                if (limitValueStr != null && limitValueStr != "0") {
                    AppLog.warn(logTag, "traffic limit enabled but limit_bytes=0 (raw limit_value=$limitValueStr) —— 预警与自动关网本轮跳过，请检查归一化开关/固件字段")
                }
                return
            }

            // Falls back to an alert threshold of 80 percent when alert_percent is missing or not
            // a number.
            val alertPct = limitData["alert_percent"]?.jsonPrimitive?.longOrNull ?: 80L
            // Prefers the sum of hourly rows over the fixed plan period, and falls back to the
            // passed counter total when that sum is unavailable.
            val effectiveUsage = sumTrafficBytes() ?: monthlyUsage
            if (effectiveUsage != monthlyUsage) {
                AppLog.info(logTag, "traffic limit using fixed-plan accumulated usage ($effectiveUsage) instead of device monthly counter ($monthlyUsage)")
            }
            reporter?.checkUsage(effectiveUsage, limitBytes, alertPct.toInt())
            listener?.invoke(effectiveUsage, limitBytes, alertPct.toInt())
        } catch (e: TimeoutCancellationException) {
            AppLog.warn(logTag, "checkTrafficLimit timed out (8s)")
        } catch (e: Exception) {
            AppLog.error(logTag, "checkTrafficLimit failed: ${e.message}")
        }
    }

    /**
     * Without a gateway, the timed block yields null and the round returns at once. Monthly
     * counters are applied only when at least one is positive, so an all-zero reading leaves the
     * flow, the daily baseline and the hourly sampler untouched. Both throughput values are always
     * overwritten, with 0 for missing fields, which lets collectTraffic derive rates from
     * counters.
     */
    suspend fun collectGoformTraffic() {
        try {
            val status = withTimeout(8_000L) {
                gateway?.fetchSuspendTask(GwTaskType.GET_DEVICE_STATUS, timeoutMs = 5000L) as? JsonObject
            } ?: return
            if (status.isEmpty()) return

            val monthlyRx = status["monthly_rx_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            val monthlyTx = status["monthly_tx_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            if (monthlyRx > 0 || monthlyTx > 0) {
                _trafficFlow.value = Pair(monthlyRx, monthlyTx)
                updateTodayTraffic(monthlyRx, monthlyTx)
                recordTrafficHourly(monthlyRx, monthlyTx)
            }

            val realtimeRx = status["realtime_rx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
            val realtimeTx = status["realtime_tx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
            lastCpuTime = realtimeRx
            lastMemoryTime = realtimeTx
        } catch (e: TimeoutCancellationException) {
            AppLog.warn(logTag, "collectGoformTraffic timed out (8s): ${e.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect goform traffic", e)
        }
    }

    // 各指标待写入数据库的队列
    val cpuQueue: ConcurrentLinkedQueue<CpuHistoryRecord> = ConcurrentLinkedQueue<CpuHistoryRecord>()
    /**
     * All five queues stay paired with the counters below: offerBounded and drainQueue update the
     * queue and its counter together.
     */
    val memoryQueue: ConcurrentLinkedQueue<MemoryHistoryRecord> = ConcurrentLinkedQueue<MemoryHistoryRecord>()
    val trafficQueue: ConcurrentLinkedQueue<TrafficRecord> = ConcurrentLinkedQueue<TrafficRecord>()
    val signalQueue: ConcurrentLinkedQueue<SignalRecord> = ConcurrentLinkedQueue<SignalRecord>()
    val batteryQueue: ConcurrentLinkedQueue<BatteryHistoryRecord> = ConcurrentLinkedQueue<BatteryHistoryRecord>()

    /**
     * Each counter tracks how many records its queue holds for drainQueue, which takes at most
     * that many per flush.
     */
    val cpuCount: AtomicInteger = AtomicInteger(0)
    val memCount: AtomicInteger = AtomicInteger(0)
    val trafficCount: AtomicInteger = AtomicInteger(0)
    val signalCount: AtomicInteger = AtomicInteger(0)
    val batteryCount: AtomicInteger = AtomicInteger(0)

    // 上次刷新时间
    @Volatile
    var lastFlushTime: Long = 0

    // 上次成功写库时间，用于检测写库间隔异常
    var lastWriteTime: Long = 0

    // 上次数据清理时间
    @Volatile
    var lastCleanupTime: Long = 0

    // 各指标连续无数据的轮次，下标对应 METRIC_NAMES
    val consecutiveEmpty = IntArray(METRIC_NAMES.size)

    // 各指标当前统计窗口内已经过的轮次
    val windowRounds = IntArray(METRIC_NAMES.size)

    // 各指标当前统计窗口内无数据的轮次
    val windowEmptyRounds = IntArray(METRIC_NAMES.size)

    // 当前活动的告警阈值（null 表示无持续性告警）
    @Volatile
    var currentAlertThreshold: Int? = null

    /**
     * 刷新内存缓冲区到数据库
     * 从队列中批量获取并写入数据库
     */
    suspend fun flushBuffers() {
        // Drains every queue into local lists in METRIC_NAMES order, updates the per-metric
        // empty-round statistics and writes a non-empty batch in one flushAllBuffers call. When
        // the write fails, or throws a cancellation-type exception while the coroutine is still
        // active, the same lists go back through enqueueRecords, so no drained row is dropped.
        val counts = IntArray(5)
        val cpuList = ArrayList<CpuHistoryRecord>()
        val memoryList = ArrayList<MemoryHistoryRecord>()
        val trafficList = ArrayList<TrafficRecord>()
        val signalList = ArrayList<SignalRecord>()
        val batteryList = ArrayList<BatteryHistoryRecord>()
        try {
            // 从队列中取出数据
            drainQueue(cpuQueue, cpuCount, cpuList)
            drainQueue(memoryQueue, memCount, memoryList)
            drainQueue(trafficQueue, trafficCount, trafficList)
            drainQueue(signalQueue, signalCount, signalList)
            drainQueue(batteryQueue, batteryCount, batteryList)
            val total = cpuList.size + memoryList.size + trafficList.size + signalList.size + batteryList.size
            // Updated on every round, including empty rounds.
            lastFlushTime = System.currentTimeMillis()
            counts[0] = cpuList.size
            counts[1] = memoryList.size
            counts[2] = trafficList.size
            counts[3] = signalList.size
            counts[4] = batteryList.size

            // 按指标统计连续无数据及窗口内无数据的轮次，并输出诊断日志
            for (index in METRIC_NAMES.indices) {
                val name = METRIC_NAMES[index]
                if (counts[index] > 0) {
                    val emptyRounds = consecutiveEmpty[index]
                    // Recovery is logged only after three or more empty rounds, matching the stall
                    // warning below.
                    if (emptyRounds >= 3) {
                        AppLog.info(logTag, "Diag: 采集恢复 ${name}（此前连续 ${emptyRounds} 轮无数据）")
                    }
                    consecutiveEmpty[index] = 0
                } else {
                    consecutiveEmpty[index]++
                    windowEmptyRounds[index]++
                    if (name != "battery") {
                        // Equality, not at-least, so a long stall warns once; battery is counted
                        // but never warned about.
                        if (consecutiveEmpty[index] == 3) {
                            // Example: with a 30 s flush interval, three empty rounds are reported
                            // as about 90 s.
                            val seconds = 3L * getFlushIntervalMs() / 1000L
                            AppLog.warn(
                                logTag,
                                "Diag: 采集停摆 ${name} 连续 3 轮无数据（约 ${seconds}s，buffer 一直为空）"
                            )
                        }
                    }
                }
                // Every 10 rounds, the window warns when at least half of them were empty.
                // Example: 5 empty of 10 gives 10 >= 10 and warns, while 4 of 10 gives 8 and does
                // not. Both window counters then restart.
                if (++windowRounds[index] >= 10) {
                    if (name != "battery") {
                        val emptyRounds = windowEmptyRounds[index]
                        val rounds = windowRounds[index]
                        if (emptyRounds * 2 >= rounds) {
                            val seconds = rounds.toLong() * getFlushIntervalMs() / 1000L
                            AppLog.warn(
                                logTag,
                                "Diag: 采集间歇缺失 ${name}：最近 ${rounds} 轮里有 ${emptyRounds} 轮无数据（约 ${seconds}s 窗口）→ 该指标曲线会断断续续"
                            )
                        }
                    }
                    windowRounds[index] = 0
                    windowEmptyRounds[index] = 0
                }
            }

            if (total > 0) {
                database.flushAllBuffers(cpuList, memoryList, trafficList, signalList, batteryList)
                AppLog.debug(
                    logTag,
                    "Flushed buffers: cpu=${cpuList.size}, mem=${memoryList.size}, traffic=${trafficList.size}, " +
                        "signal=${signalList.size}, battery=${batteryList.size}"
                )
                // 距上次写库超过 5 分钟时记录诊断日志
                val now = System.currentTimeMillis()
                val previous = lastWriteTime
                val gap = now - previous
                // A previous time of 0 means no earlier write, so the first write never reports a
                // gap.
                if (previous > 0L && gap > 300000L) {
                    AppLog.warn(
                        logTag,
                        "Diag: 写库间隔异常 prev=${previous} now=${now} gap=${gap}ms batch=cpu:${cpuList.size}" +
                            ",mem:${memoryList.size},traffic:${trafficList.size},signal:${signalList.size}"
                    )
                }
                lastWriteTime = now
            }
        } catch (e: CancellationException) {
            // 协程确已取消时继续抛出；否则视为写入失败，将数据重新加入队列
            if (!coroutineContext.isActive) {
                throw e
            }
            enqueueRecords(cpuList, memoryList, trafficList, signalList, batteryList)
            AppLog.warn(
                logTag,
                "Diag: flush 抛出取消类异常但协程未取消，批次重新入队 batch=cpu:${cpuList.size}" +
                    ",mem:${memoryList.size},traffic:${trafficList.size},signal:${signalList.size}"
            )
        } catch (e: Exception) {
            // 写入失败时将数据重新加入队列，避免数据丢失
            AppLog.error(logTag, "Failed to flush buffers, re-enqueuing for retry", e)
            AppLog.warn(
                logTag,
                "Diag: flush 失败，批次重新入队 batch=cpu:${cpuList.size},mem:${memoryList.size}" +
                    ",traffic:${trafficList.size},signal:${signalList.size} err=${e.javaClass.simpleName}:${e.message}"
            )
            enqueueRecords(cpuList, memoryList, trafficList, signalList, batteryList)
        }
    }

    /** 心跳：有 WebSocket 客户端时每轮推送一次。 */
    val secondarySource = ClientReadyCheck(webSocket)

    /** Wakes the CPU/memory and the signal rounds early (a WebSocket client came back). */
    val dispatcher: Channel<Unit> = Channel(Channel.CONFLATED)
    /**
     * Woken together with dispatcher by refreshLoop.
     */
    val eventChannel: Channel<Unit> = Channel(Channel.CONFLATED)

    /** Paces the goform traffic and the battery rounds. */
    val notifier = lazy { PollPacer { trafficIntervalMs() } }
    /**
     * Created on first use with the flush interval as its pace; syncLoop wakes it when a client
     * returns.
     */
    val batteryBuffer = lazy { PollPacer { getFlushIntervalMs() } }

    /** Signal alert state hook, run every 5 minutes by the signal loop. */
    @Volatile var alertState: SchedulerHook? = null

    /** The flush loop; the flush watchdog restarts it when it stalls. */
    @Volatile var flushJob: Job? = null

    /**
     * Launched on ioScope by stopScheduler with the generation it captured.
     */
    suspend fun finishStop(generation: Int) = SchedulerStopTask(this, generation).run()

    /** Every child but the prewarm job, which cancelActiveJobs has already cancelled. */
    fun isStoppableChild(job: Job): Boolean = job !== thumbPrewarmJob && job.isActive

    // ==================== SMS Read State Init ====================
    private var cleanupJob: Job? = null
    private val alertPending = AtomicInteger(0)
    /**
     * Given usage, limit and alert percent by checkTrafficLimit; either this or sampler must be
     * set for the check to run.
     */
    var batteryReporter: BatteryReporter? = null
    @Volatile private var alertPercent: Int? = null
    @Volatile var knownClients: LinkedHashMap<String, Boolean>? = null
    @Volatile var retryCount = 0

    /** The SMS poll's reader of the modem's messages. */
    val logger: SmsService? get() = smsPoller?.logger

    /**
     * 仅当 sms_initialized 未置位时执行：拉取最多 200 条短信写入 sms_read_state（is_read=1），
     * 并把其中最大的 msg_id 记为 sms_high_water_mark，最后置位 sms_initialized。
     */
    private suspend fun initSmsReadState() {
        // Without a DAO, settings or SMS reader it returns without setting sms_initialized, so a
        // later smsLoop start tries again. A failure is logged and also leaves the flag unset.
        val dao = smsReadStateDao ?: return
        val cfg = settings ?: return
        val initialized = cfg.prefs.getBoolean("sms_initialized", false)
        try {
            if (initialized) return

            // 拉取最多 200 条短信作为初始已读集
            val ctx = logger ?: return
            // An empty result still sets the flag, so an empty inbox is not fetched again on later
            // starts.
            val recentMessages = ctx.fetchSms(200)
            if (recentMessages.isEmpty()) {
                // SMS DB 为空 → 直接标记已初始化
                cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
                return
            }

            // 批量标记为已读 + 记录最高 msg_id 作为高水位
            val entities = recentMessages.map {
                SmsReadState(msg_id = it.id, read = true, first_seen = it.date)
            }
            // The rows are stored and the high-water mark is saved before the flag is set. A
            // failure in between therefore leaves the flag unset and repeats the import on the
            // next start.
            dao.insertAll(entities)

            // maxOf cannot throw here because the empty case has already returned.
            val maxId = entities.maxOf { it.msg_id }
            cfg.prefs.edit().putLong("sms_high_water_mark", maxId).apply()

            cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
            AppLog.info(logTag, "SMS read state initialized: ${entities.size} messages marked as read, highWaterMark=$maxId")
        } catch (e: Exception) {
            AppLog.error(logTag, "SMS read state initialization failed", e)
        }
    }

    /** 最近一次读取的信号快照及其原始 map。 */
    private val lastSignalCache get() = _latestSignal
    /**
     * lastSignalCache and lastSignalMap read and write the same flows that collectSignal
     * publishes.
     */
    private val lastSignalMap get() = _latestSignalMap

    /**
     * 读取最新信号快照。
     *
     * 优先使用 10s 内的缓存快照（附带网络注册状态）；否则重新读取并更新缓存。
     */
    suspend fun loadSignalSnapshot(): Map<String, Any?> {
        // A snapshot counts as fresh when the cached record's timestamp is under 10,000 ms behind
        // the wall clock. An empty cached map is rebuilt from the record's non-zero or non-empty
        // fields. network_registered is added to a copy, so the shared map is not changed.
        val cached = lastSignalCache.value
        if (cached != null && System.currentTimeMillis() - cached.timestamp < 10_000L) {
            val map = lastSignalMap.value.ifEmpty { null } ?: buildMap<String, Any?> {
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
        // A stale or missing cache triggers a read without a timeout, and any failure reaches the
        // caller. This path returns the map without network_registered.
        val map = signalMapper.toMap(fetchSignal())
        val rec = signalMapper.toRecord(map)
        lastSignalCache.value = rec
        lastSignalMap.value = map
        return map
    }

    /**
     * 累加当前统计区间内每小时流量记录的收发字节数。
     * 区间不可用或查询失败时返回 null。
     */
    suspend fun sumTrafficBytes(): Long? {
        // Returns null when settings is missing, when the plan has no fixed period or when the
        // query throws. checkTrafficLimit then uses the device counter instead.
        val (start, end) = PlanRepository.fixedPeriod(
            PlanRepository(settings?.prefs ?: return null)
        ) ?: return null
        return try {
            database.trafficHourlyDao().listBetween(start, end).sumOf { it.rxBytes + it.txBytes }
        } catch (_: Throwable) {
            null
        }
    }

    @Volatile var notificationDispatcher: NotificationDispatcher? = null

    /**
     * Also hands the dispatcher to smsPoller if it is already set; a poller set later does not
     * receive it here.
     */
    fun attachNotificationDispatcher(dispatcher: NotificationDispatcher) {
        notificationDispatcher = dispatcher
        smsPoller?.notificationDispatcher = dispatcher
        AppLog.info(logTag, "通知分发器" + "已接入")
    }

    /** 验证码开关打开时回扫历史短信；读取失败返回 false 以便下一轮重试 */
    suspend fun rescanHistorySmsCodes(reader: SmsService, knownCodes: HashMap<Long, String>): Boolean {
        // Without a code DAO it reports success, so no retry is scheduled; only a failed SMS read
        // returns false.
        if (smsCodeDao == null) {
            return true
        }
        val all: List<ListingRecord> = try {
            reader.fetchSms(100)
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
        val cutoff = if (hours > 0) {
            // hours times 3,600,000L is computed in Long; 24 h gives a cutoff 86,400,000 ms before
            // now. A setting of 0 or less disables the window, so all 100 fetched messages are
            // scanned.
            System.currentTimeMillis() - hours * 3600000L
        } else {
            0L
        }
        val candidates = if (cutoff > 0L) {
            all.filter { it.date >= cutoff }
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

    /** The shell runner's worker pool, which the thermal check sizes from the load. */
    val workerPool: WorkerPool get() = ShellExecutor.pool

    /** The last temperature (°C) the thermal check warned of; null once it has recovered. */
    @Volatile var lastThermalWarning: Int? = null

    /** Every 60 s: the load and the temperature set the shell and goform limits (ThermalMonitorLoop). */
    suspend fun thermalLoop() = coroutineScope { ThermalMonitorLoop(this@DataScheduler)(this) }

    /** Stores the codes of [messages] through the SMS poll; the number newly stored. */
    suspend fun importSmsCodes(reader: SmsService, messages: List<ListingRecord>, knownCodes: HashMap<Long, String>): Int {
        // Counts new codes as the growth of knownCodes, so it returns 0 when smsPoller is null or
        // when every code was already known.
        val before = knownCodes.size
        smsPoller?.processVerificationCodes(reader, messages, knownCodes)
        return knownCodes.size - before
    }

    suspend fun checkDeviceEvents() {
        deviceEventWatcher?.invoke()
    }

    /** Collectors of one priority, then the wait before the next round. */
    suspend fun runPriorityCollectors(priority: Priority, wake: Channel<Unit>, idle: Boolean) {
        // HIGH rounds collect traffic and then wait in DETAIL mode; other priorities only wait, in
        // SIGNAL mode, with wake.receive ending an idle wait early.
        if (priority == Priority.HIGH) collectTraffic()
        waitBeforeNextPoll(if (priority == Priority.HIGH) TelemetryMode.DETAIL else TelemetryMode.SIGNAL, { wake.receive() }, idle)
    }

    /** Goform traffic interval: the signal pace with WebSocket clients, else the idle interval. */
    fun trafficIntervalMs(): Long =
        if (webSocket.connectionCount > 0) 3_000L
        else (settings?.prefs?.getInt("monitor_idle_interval_sec", 60)?.coerceIn(10, 600) ?: 60) * 1000L

    /** The modem's signal fields, with its realtime throughput. */
    suspend fun fetchSignal(): JsonObject? = gateway?.fetchSuspendTask(GwTaskType.GET_SIGNAL, timeoutMs = 5000L) as? JsonObject

    /** The modem's mobile data connection, as the signal round last read it. */
    val networkConnected = MutableStateFlow<Boolean?>(null)

    /** The Wi-Fi network name, as the Wi-Fi round last read it. */
    val wifiSsid = MutableStateFlow<String?>(null)

    suspend fun collectNetwork() {
        // null means the read failed, which differs from false, meaning not connected.
        networkConnected.value = try { connectionMonitor.isConnected() } catch (e: Exception) { null }
    }

    suspend fun collectWifi() {
        wifiSsid.value = try { connectionMonitor.currentSsid() } catch (e: Exception) { null }
    }

    suspend fun watchConnections() {
        // Suspends for as long as the connections flow emits, re-evaluating the push state on each
        // emission.
        webSocket.connections.collect { applyRealtimePushState() }
    }

    suspend fun dispatchNotifications() = coroutineScope { WatchdogLoop(1, this@DataScheduler)(this) }

    suspend fun collectLoop() = coroutineScope {
        // The previous flush loop is cancelled and a new one is launched on scheduler, outside
        // this coroutineScope. Cancelling collectJob therefore does not stop it; the child sweep
        // in cancelActiveJobs does. This scope then waits on both watchdog loops.
        flushJob?.cancel()
        flushJob = scheduler.launch { FlushLoop(true, this@DataScheduler)(this) }
        launch { WatchdogLoop(3, this@DataScheduler)(this) }
        WatchdogLoop(5, this@DataScheduler)(this)
    }

    suspend fun heartbeatLoop(immediate: Boolean) = coroutineScope {
        // With immediate set, one heartbeat goes out before the loop's first wait; a normal start
        // passes false.
        if (immediate) secondarySource()
        WatchdogLoop(4, this@DataScheduler)(this)
    }

    suspend fun trafficLoop() = coroutineScope { WatchdogLoop(7, this@DataScheduler)(this) }

    suspend fun cellLoop() = coroutineScope { WatchdogLoop(6, this@DataScheduler)(this) }

    suspend fun batteryLoop() = coroutineScope { WatchdogLoop(9, this@DataScheduler)(this) }

    suspend fun signalLoop() = coroutineScope { WatchdogLoop(10, this@DataScheduler)(this) }

    suspend fun deviceEventLoop() = coroutineScope { WatchdogLoop(0, this@DataScheduler)(this) }

    suspend fun cleanupLoop() = coroutineScope { WatchdogLoop(2, this@DataScheduler)(this) }

    /** Checks the month's usage against the limit at the limit check's own interval. */
    suspend fun trafficLimitLoop() {
        // Skips rounds until the first monthly counters arrive. The sleep uses the same clamped
        // interval as the throttle inside checkTrafficLimit, so most calls pass that throttle.
        while (coroutineContext.isActive) {
            val usage = _trafficFlow.value
            if (usage != null) checkTrafficLimit(usage.first + usage.second, System.currentTimeMillis())
            delay((settings?.prefs?.getInt("monitor_traffic_limit_check_sec", 300)?.coerceIn(60, 3600) ?: 300) * 1000L)
        }
    }

    /** A WebSocket client came back: the CPU/memory and signal rounds run at once. */
    suspend fun refreshLoop() {
        // Suspends until a value arrives and runs until cancelled; each wake is forwarded to both
        // conflated channels.
        for (unit in refreshSignal) {
            dispatcher.trySend(Unit)
            eventChannel.trySend(Unit)
        }
    }

    /** A WebSocket client came back: the traffic and battery rounds run at once. */
    suspend fun syncLoop() {
        // Touching value creates each pacer on first use before waking it.
        for (unit in syncSignal) {
            notifier.value.wake()
            batteryBuffer.value.wake()
        }
    }

    /** Polls the modem's SMS every monitor_sms_poll_sec seconds (2..300, default 10). */
    suspend fun smsLoop() {
        // Imports the initial read states once, then repeats while running is true, so it exits
        // after a stop at its next check even if not yet cancelled.
        initSmsReadState()
        while (running) {
            smsPoller?.collectSmsCache()
            delay((settings?.prefs?.getInt("monitor_sms_poll_sec", 10)?.coerceIn(2, 300) ?: 10) * 1000L)
        }
    }

    /** Forwards new SMS every monitor_sms_poll_sec seconds, as the SMS poll runs; a failed pass is logged. */
    suspend fun smsForwardLoop() {
        // A failed pass is logged and the loop waits the same clamped SMS interval before trying
        // again; cancellation is rethrown.
        while (running) {
            try {
                smsForwarder?.forwardNew()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.warn(logTag, "SMS forward pass failed: ${e.message}")
            }
            delay((settings?.prefs?.getInt("monitor_sms_poll_sec", 10)?.coerceIn(2, 300) ?: 10) * 1000L)
        }
    }

    suspend fun thumbPrewarmLoop() {
        // Runs the task once in this job, so cancelling thumbPrewarmJob cancels that run.
        thumbPrewarmTask?.run()
    }

    companion object {
        /**
         * Index order matches the counts, consecutiveEmpty and window arrays in flushBuffers, and
         * battery's name is what excludes it from the warnings.
         */
        @JvmField
        val METRIC_NAMES = arrayOf("cpu", "memory", "traffic", "signal", "battery")

        /**
         * 把该队列内容取出放入列表。CAS 减计数，未取到元素时把计数补回。
         */
        fun <T> drainQueue(queue: ConcurrentLinkedQueue<T>, counter: AtomicInteger, into: ArrayList<T>) {
            // Reserves one record on the counter before polling, so a drain never takes more than
            // the counter showed. If the queue is empty despite a positive count, the reservation
            // is returned. Example: a count of 2 with an empty queue goes 2 to 1, poll returns
            // null, and the count goes back to 2. Records counted after the count reaches 0 wait
            // for the next flush.
            while (true) {
                val c = counter.get()
                if (c <= 0) break
                // A failed compareAndSet means another thread changed the counter, so the loop
                // rereads it and tries again.
                if (counter.compareAndSet(c, c - 1)) {
                    val v = queue.poll()
                    if (v == null) {
                        counter.incrementAndGet()
                        break
                    }
                    into.add(v)
                }
            }
        }
    

        // Deletes monitoring history, speed tests, alerts and SMS verification codes
        // older than their retention periods; failures are logged, not rethrown.
        @JvmStatic
        suspend fun cleanOldData(map: DataScheduler) {
            // Monitoring rows older than the clamped retention (1..90 days, default 7; 7 days is
            // 604,800,000 ms), alerts older than 30 days and codes older than
            // sms_code_cleanup_hours are deleted, with each history table pruned in batches of
            // 1,000.
            val logTag = map.logTag
            try {
                val database = map.database
                val settings = map.settings
                val currentTimeMillis = System.currentTimeMillis()
                val retentionDays = if (settings != null) settings.prefs.getInt("monitor_retention_days", 7).coerceIn(1, 90) else 7
                // retentionDays × 86,400 stays within Int range (at most 7,776,000) before the
                // multiplication by 1000L moves it to Long.
                val monitorCutoffMs = currentTimeMillis - (retentionDays * 24 * 60 * 60 * 1000L)
                val alertCutoffMs = currentTimeMillis - (30 * 24 * 60 * 60 * 1000L)
                val cpuCount = deleteInBatches(HistoryPruner(1, map), monitorCutoffMs, 1000, "cpu_history").toInt()
                val memoryCount = deleteInBatches(HistoryPruner(2, map), monitorCutoffMs, 1000, "memory_history").toInt()
                val trafficCount = deleteInBatches(HistoryPruner(4, map), monitorCutoffMs, 1000, "traffic_records").toInt()
                val signalCount = deleteInBatches(HistoryPruner(3, map), monitorCutoffMs, 1000, "signal_history").toInt()
                val batteryCount = deleteInBatches(HistoryPruner(0, map), monitorCutoffMs, 1000, "battery_history").toInt()
                val speedTest = database.speedTestDao().deleteOlderThan(monitorCutoffMs)
                val alertCount = database.alertDao().deleteOlderThan(alertCutoffMs)
                val smsCleanupHours = settings?.prefs?.getInt("sms_code_cleanup_hours", 24) ?: 24
                val smsCodeDao = map.smsCodeDao
                // A setting of 0 or less, or no DAO, keeps all verification codes.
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
                    // Runs on Dispatchers.IO and closes the returned cursor at once, since only
                    // the checkpoint's effect is needed.
                    withContext(Dispatchers.IO) { database.query("PRAGMA wal_checkpoint(TRUNCATE)", null).close() }
                }
            } catch (e: Exception) {
                AppLog.error(logTag, "Failed to clean data", e)
            }
        }

        /** Runs [pruner] until a batch deletes fewer than [batch] rows; the rows deleted in all. */
        suspend fun deleteInBatches(pruner: suspend (Long, Int) -> Any?, cutoff: Long, batch: Int, table: String): Long {
            // Calls the pruner until a batch deletes fewer rows than the batch size. Example:
            // 2,500 rows with a batch of 1,000 take three calls (1,000, 1,000, 500), and exactly
            // 2,000 also take three, the last returning 0. The pruner's result is cast to Int.
            var total = 0L
            while (true) {
                val n = pruner(cutoff, batch) as Int
                total += n
                if (n < batch) break
            }
            if (total > 0) AppLog.debug("DataScheduler", "pruned $total rows from $table")
            return total
        }
    }

    /** The background switch's record of whether collection is on; the switch's scheduler callback applies it. */
    fun setEnabled(enabled: Boolean) {
        // Only records the flag; starting and stopping happen in applyColdCollectionState.
        monitorEnabled = enabled
    }

    @Volatile var trafficAutoOffGuard: TrafficAutoOffGuard? = null
    @Volatile var deviceEventSink: DeviceEventSink? = null
    var batteryMonitor: BatteryMonitor? = null


    /**
     * The watcher and its sink are set together, and checkDeviceEvents invokes the watcher.
     */
    fun attachDeviceEventWatcher(watcher: SchedulerHook, sink: DeviceEventSink) {
        deviceEventWatcher = watcher
        deviceEventSink = sink
        AppLog.info(logTag, "DeviceEventWatcher attached")
    }

    /**
     * Binding sampler to the guard's check lets checkTrafficLimit run even when no batteryReporter
     * is set.
     */
    fun attachTrafficAutoOffGuard(guard: TrafficAutoOffGuard) {
        trafficAutoOffGuard = guard
        sampler = guard::check
        AppLog.info(logTag, "TrafficAutoOffGuard attached")
    }
}

/** Where the device events that the watcher finds are stored and notified. */
typealias DeviceEventSink = BatteryReporter
