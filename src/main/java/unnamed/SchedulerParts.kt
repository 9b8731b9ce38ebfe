package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.TrafficRecord
import androidx.room.withTransaction
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/** A hook that the scheduler's loops run (device events, signal alert state, traffic limit). */
fun interface SchedulerHook {
    suspend fun invoke()
}

/** The thumbnail prewarm work that the scheduler runs while it is started. */
fun interface ThumbPrewarmTask {
    suspend fun run()
}

enum class Priority { HIGH, MEDIUM }

enum class TelemetryMode { DETAIL, IDLE, SIGNAL }

/** Waits one interval, or less when [wake] is called. */
class PollPacer(private val intervalMs: () -> Long) {
    private val wakeup = Channel<Unit>(Channel.CONFLATED)

    suspend fun awaitNext() {
        withTimeoutOrNull(intervalMs()) { wakeup.receive() }
    }

    fun wake() {
        wakeup.trySend(Unit)
    }
}

/** The WebSocket heartbeat: the time and the number of connected clients. */
class ClientReadyCheck(private val webSocket: WebSocketManager) {
    suspend operator fun invoke() {
        webSocket.broadcast("heartbeat", mapOf("connections" to webSocket.connectionCount, "time" to System.currentTimeMillis()))
    }
}

/** Writes the buffered samples to the database every flush interval (monitor_flush_interval_sec). */
class FlushLoop(private val restarted: Boolean, private val service: DataScheduler) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (restarted) AppLog.debug(service.logTag, "flush loop started")
        while (scope.isActive) {
            delay(service.getFlushIntervalMs())
            service.flushSafely()
        }
    }
}

/** Queues [item]; past [limit] queued items the oldest is dropped. */
fun <T> offerBounded(queue: ConcurrentLinkedQueue<T>, item: T, counter: AtomicInteger, limit: Int = 2000) {
    queue.offer(item)
    if (counter.incrementAndGet() > limit && queue.poll() != null) counter.decrementAndGet()
}

/** A byte rate as text: 1536 gives "1.50 KB/s". */
fun formatRate(bytesPerSecond: Long): String = when {
    bytesPerSecond >= 1024L * 1024 -> "%.2f MB/s".format(bytesPerSecond / 1024.0 / 1024.0)
    bytesPerSecond >= 1024L -> "%.2f KB/s".format(bytesPerSecond / 1024.0)
    else -> "$bytesPerSecond B/s"
}

/** One transaction for a flush's batch of history rows. */
suspend fun AppDatabase.flushAllBuffers(
    cpu: List<CpuHistoryRecord>,
    memory: List<MemoryHistoryRecord>,
    traffic: List<TrafficRecord>,
    signal: List<SignalRecord>,
    battery: List<BatteryHistoryRecord>,
) = withTransaction {
    if (cpu.isNotEmpty()) cpuHistoryDao().insertAll(cpu)
    if (memory.isNotEmpty()) memoryHistoryDao().insertAll(memory)
    if (traffic.isNotEmpty()) trafficDao().insertAll(traffic)
    if (signal.isNotEmpty()) signalDao().insertAll(signal)
    if (battery.isNotEmpty()) batteryHistoryDao().insertAll(battery)
}
