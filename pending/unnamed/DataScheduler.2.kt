/*
 * Samples battery, CPU and memory through statsReader, puts each newest reading into a state flow
 * for live display, and, when broadcastEnabled is set, also pushes CPU and memory readings over
 * the WebSocket. Only after isBootGraceOver() returns true are readings turned into history
 * records and handed to offerBounded with the queue's matching counter. Battery readings that get
 * queued are also passed to batteryReporter and deviceTracker. Each collector rethrows
 * CancellationException and logs any other exception, so one failed reading does not escape the
 * collector.
 */
package unnamed

import android.os.SystemClock
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The constructor is private, so instances can only be made by code inside this class.
 */
class DataScheduler private constructor(
    private val statsReader: SystemStatsReader,
    private val dispatcherScope: DispatcherScope,
    private val database: AppDatabase,
    private val webSocket: WebSocketManager,
    private val alertChecker: MediaTypeParser,
    private val deviceInfo: DeviceApi,
    private val batteryReporter: BatteryReporter?,
    private val batteryDeclared: Boolean,
    private val session: BatteryListener,
    private val settings: AppConfig?,
    private val batteryMonitor: DelayProvider,
    // 开机宽限期（毫秒），无设置时的回退值
    private val bootGraceMs: Long
) {
    private val batchWriter = AlertHandler(statsReader, database)
    // 为 true 时采集结果同时经 WebSocket 推送
    @Volatile private var broadcastEnabled = false

    @Volatile private var retryCount = 0
    @Volatile private var lastAlertPercent: Int? = null
    @Volatile private var collectJob: SuspendTask? = null

    /**
     * Not volatile and may be null; collectBattery calls it only through a safe call.
     */
    private var deviceTracker: DesCodec? = null

    // 异步批量写缓冲队列
    private val cpuQueue = ConcurrentLinkedQueue<CpuHistoryRecord>()
    private val memoryQueue = ConcurrentLinkedQueue<MemoryHistoryRecord>()
    private val batteryQueue = ConcurrentLinkedQueue<BatteryHistoryRecord>()
    /**
     * Each counter is passed to offerBounded together with its queue: cpuCount with cpuQueue,
     * memCount with memoryQueue, batteryCount with batteryQueue.
     */
    private val cpuCount = AtomicInteger(0)
    private val memCount = AtomicInteger(0)
    internal val alertPending = AtomicInteger(0)
    private val batteryCount = AtomicInteger(0)

    // 最新采集值，供实时显示
    private val cpuState = MutableStateFlow<CpuSnapshot?>(null)
    private val memoryState = MutableStateFlow<MemoryInfo?>(null)
    /**
     * Holds the raw map from readBattery, not a typed snapshot.
     */
    private val batteryState = MutableStateFlow<Map<String, Any?>?>(null)
    private val logTag = "DataScheduler"

    /**
     * Publishes the reading first, then checks in order: declared capability, a valid percent, and
     * the grace period. Only a reading that passes all three is queued and reported.
     */
    private suspend fun collectBattery() {
        try {
            val level = statsReader.readBattery()
            batteryState.value = level

            // 本机型未声明电池能力：电量只用于显示，不入库、不告警
            if (!batteryDeclared) {
                AppLog.warn(logTag, "collectBattery: 本机型未声明电池能力，电量只用于显示，不入库、不告警")
                return
            }

            // A missing or non-numeric percent becomes -1 and is skipped. A numeric 87.6 truncates
            // to 87.
            val percent = (level["percent"] as? Number)?.toInt() ?: -1
            if (percent < 0) {
                AppLog.warn(logTag, "Skip battery record/alert: level unavailable")
                return
            }
            // A missing or non-boolean is_charging counts as not charging.
            val isCharging = (level["is_charging"] as? Boolean) ?: false
            if (!isBootGraceOver()) return   // 开机宽限期内不入库、不告警
            // A missing, zero or negative value is stored as 0.0, so a reported -5.0 becomes 0.0.
            val temp = (level["temperature"] as? Number)?.toDouble()?.takeIf { it > 0 } ?: 0.0
            val voltage = (level["voltage"] as? Number)?.toDouble()?.takeIf { it > 0 } ?: 0.0
            offerBounded(batteryQueue, BatteryHistoryRecord(level = percent, isCharging = isCharging, temperature = temp, voltage = voltage), batteryCount)
            // The reporter and tracker get the same percent and charging flag as the queued
            // record, and only after it was offered.
            batteryReporter?.report(percent, isCharging)
            deviceTracker?.onBatteryChanged(percent, isCharging)
        } catch (e: CancellationException) {
            throw e                        // 必须重抛取消
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect battery", e)
        }
    }

    /**
     * The live state and the broadcast are updated before the grace check, so live display works
     * during boot grace even though nothing is queued.
     */
    private suspend fun collectCpu() {
        try {
            val cpu = statsReader.readCpu()
            cpuState.value = CpuSnapshot(cpu.usagePercent, cpu.coreCount, cpu.temperature)
            if (broadcastEnabled) {
                webSocket.broadcast(
                    "cpu",
                    mapOf(
                        "usage_percent" to cpu.usagePercent,
                        "core_count" to cpu.coreCount,
                        "cores" to cpu.cores.map { core ->
                            mapOf(
                                "core" to core.index,
                                "freq_mhz" to core.freqMhz,
                                "freq_display" to core.freqDisplay
                            )
                        },
                        "temperature" to cpu.temperature
                    )
                )
            }
            if (!isBootGraceOver()) {
                val elapsed = SystemClock.elapsedRealtime()
                // The grace value is computed here only for the log line. The setting defaults to
                // 90000 and is clamped to 10000..300000, so a stored 5000 logs as 10000. Without
                // settings, bootGraceMs is used.
                val grace = if (settings != null) {
                    settings.prefs.getLong("monitor_boot_grace_ms", 90_000L).coerceIn(10_000L, 300_000L)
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
            // Logs elapsed time since boot with the exception type and message, so a failure can
            // be placed relative to boot.
            val elapsed = SystemClock.elapsedRealtime()
            AppLog.info(logTag, "Diag: CPU 采集失败 elapsed=${elapsed}ms err=${e.javaClass.simpleName}:${e.message}")
        }
    }

    /**
     * Same order as collectCpu: publish, optionally broadcast, check the grace period, then queue.
     */
    private suspend fun collectMemory() {
        try {
            val memory = statsReader.readMemory()
            memoryState.value = memory
            if (broadcastEnabled) {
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
            // Unlike the CPU path, skipping during boot grace writes no log.
            if (!isBootGraceOver()) return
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

}
