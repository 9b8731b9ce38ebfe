package unnamed

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicInteger

/** A worker pool as the QoS status reads it: at most [maxSize] workers, [active] of them running. */
class WorkerPool(val maxSize: Int) {
    val active = AtomicInteger(0)

    /** The workers the load allows now, from 1 to [maxSize]; the thermal check sets it. */
    @Volatile
    var size = maxSize

    /** One worker while the CPU is over 80% busy or under 64 MB are free, half over 50%, else all. */
    fun adjust(cpuPercent: Float, freeMemory: Long) {
        size = if (cpuPercent > 80.0f || freeMemory < 64L * 1024 * 1024) 1 else if (cpuPercent > 50.0f) (maxSize + 1) / 2 else maxSize
    }

    suspend fun <T> run(block: suspend () -> T): T {
        active.incrementAndGet()
        try {
            return block()
        } finally {
            active.decrementAndGet()
        }
    }
}

/** A worker pool's size and running count, read together. */
class PoolSnapshot(val max: Int, val current: Int)

/**
 * The service behind the /api/qos routes. It holds the shell and goform permits and the caches'
 * TTL to the qos_* settings: at start, and when one of them has changed by the time the status is read or the
 * listener hears it; in between, the scheduler's thermal check sets them from the load.
 */
class QosService(private val config: AppConfig) {
    /** The shell runner's worker pool, which the scheduler's thermal check sizes. */
    val workerPool get() = ShellExecutor.pool

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null && key.startsWith("qos_")) applyLimits()
    }

    init {
        applyLimits()
        config.prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /** The settings as last applied. */
    private var applied: List<Long>? = null

    fun applyLimits() {
        val settings = listOf(config.qosShellMaxConcurrent.toLong(), config.qosCacheTtlMs, config.qosGoformQueryMax.toLong(), config.qosGoformSetMax.toLong())
        if (settings == applied) return
        applied = settings
        RootPermitController.rootPermits.setTargetPermits(config.qosShellMaxConcurrent)
        RootPermitController.normalPermits.setTargetPermits(config.qosShellMaxConcurrent)
        RootPermitController.cacheTtlMs = config.qosCacheTtlMs
        GoformCache.queryPermits.setTargetPermits(config.qosGoformQueryMax)
        GoformCache.setPermits.setTargetPermits(config.qosGoformSetMax)
        GoformCache.cacheTtlMs = config.qosCacheTtlMs
    }

    /** The hottest thermal zone's reading in millidegrees; 0, logged with the reason, when none reads. */
    fun readCpuTemperature(): Int {
        val summary = ThermalZones.readThermalSummary()
        val temp = summary.cpuTemp
        if (temp == null) {
            AppLog.warn("QoSRoutes", "QoS 状态里的 cpu_temp 读不到，按 0 下发：" + summary.detail)
            return 0
        }
        return temp.toInt()
    }
}
