/*
 * Buffers per-metric records in concurrent queues and writes them to the database in one batch per
 * flushBuffers call. Each call drains the five queues, with their atomic counters, into local
 * lists, records the per-metric sizes in METRIC_NAMES order, updates the empty-round diagnostics,
 * and hands any non-empty batch to database.flushAllBuffers. The consecutiveEmpty, windowRounds
 * and windowEmptyRounds arrays share that index order and persist across calls, and their seconds
 * estimates assume one call per getFlushIntervalMs. When the write fails, the drained lists are
 * passed back to enqueueRecords for a later call.
 */
package unnamed

import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.SmsVerificationCodeDao
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * 数据采集调度器
 * 使用内存缓冲 + 批量写入，减少SQLite I/O操作
 */
class DataScheduler(
    val database: AppDatabase,
    val smsCodeDao: SmsVerificationCodeDao
) {
    val logTag = "DataScheduler"

    // 各指标待写入数据库的队列
    val cpuQueue: ConcurrentLinkedQueue<CpuRecord> = ConcurrentLinkedQueue<CpuRecord>()
    val memoryQueue: ConcurrentLinkedQueue<MemoryRecord> = ConcurrentLinkedQueue<MemoryRecord>()
    val trafficQueue: ConcurrentLinkedQueue<TrafficRecord> = ConcurrentLinkedQueue<TrafficRecord>()
    val signalQueue: ConcurrentLinkedQueue<SignalRecord> = ConcurrentLinkedQueue<SignalRecord>()
    val batteryQueue: ConcurrentLinkedQueue<BatteryHistoryRecord> = ConcurrentLinkedQueue<BatteryHistoryRecord>()

    // 各队列中的元素计数
    val cpuCount: AtomicInteger = AtomicInteger(0)
    val memoryCount: AtomicInteger = AtomicInteger(0)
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
        // Slot order must match METRIC_NAMES, because the loop below reads counts[index] next to
        // that array's names.
        val counts = IntArray(5)
        // The lists are declared before the try so that both catch blocks can re-enqueue whatever
        // was already drained into them.
        val cpuList = ArrayList<CpuRecord>()
        val memoryList = ArrayList<MemoryRecord>()
        val trafficList = ArrayList<TrafficRecord>()
        val signalList = ArrayList<SignalRecord>()
        val batteryList = ArrayList<BatteryHistoryRecord>()
        try {
            // 从队列中取出数据
            drainQueue(cpuQueue, cpuCount, cpuList)
            drainQueue(memoryQueue, memoryCount, memoryList)
            drainQueue(trafficQueue, trafficCount, trafficList)
            drainQueue(signalQueue, signalCount, signalList)
            drainQueue(batteryQueue, batteryCount, batteryList)
            val total = cpuList.size + memoryList.size + trafficList.size + signalList.size + batteryList.size
            // This is set even when every queue was empty, so it marks the last drain attempt
            // rather than the last write.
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
                    // Recovery is logged for battery too, although battery's stall warning below
                    // is suppressed.
                    if (emptyRounds >= 3) {
                        AppLog.info(logTag, "Diag: 采集恢复 ${name}（此前连续 ${emptyRounds} 轮无数据）")
                    }
                    consecutiveEmpty[index] = 0
                } else {
                    consecutiveEmpty[index]++
                    windowEmptyRounds[index]++
                    if (name != "battery") {
                        // Using == rather than >= gives one warning per stall: on rounds 4, 5 and
                        // later nothing more is logged until data returns and resets the count. If
                        // the interval is 30000 ms, the message reports 3 × 30000 / 1000 = 90 s.
                        if (consecutiveEmpty[index] == 3) {
                            val seconds = 3L * getFlushIntervalMs() / 1000L
                            AppLog.warn(
                                logTag,
                                "Diag: 采集停摆 ${name} 连续 3 轮无数据（约 ${seconds}s，buffer 一直为空）"
                            )
                        }
                    }
                }
                // The prefix increment makes this check fire on every tenth call for each metric.
                // The counters reset right after, so rounds is always 10 here, and the warning
                // needs at least 5 empty rounds (5 × 2 >= 10).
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

            // Skipping the write for an empty batch leaves lastWriteTime untouched, so the gap
            // check measures time between actual writes.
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
                // previous > 0 skips the first write after construction; 300000 ms is five
                // minutes.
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

    /**
     * The index order here fixes what each slot in counts and the three diagnostic arrays means,
     * and its size sets their lengths.
     */
    companion object {
        @JvmField
        val METRIC_NAMES = arrayOf("cpu", "memory", "traffic", "signal", "battery")
    }
}
