package unnamed

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicInteger

/** A worker pool as the QoS status reads it: at most [maxSize] workers, [active] of them running. */
class WorkerPool(val maxSize: Int) {
    val active = AtomicInteger(0)
}

/** A worker pool's size and running count, read together. */
class PoolSnapshot(val max: Int, val current: Int)

/**
 * The service behind the /api/qos routes. It holds the shell and goform permits and the caches'
 * TTL to the qos_* settings: at start, whenever one of them changes, and when the status is read.
 */
class QosService(private val config: AppConfig) {
    /**
     * The scheduler's worker pool. The DataScheduler does not hand its pool over yet, so the status
     * shows this one at its core size of 1 with nothing running.
     */
    val workerPool = WorkerPool(1)

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null && key.startsWith("qos_")) applyLimits()
    }

    init {
        applyLimits()
        config.prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun applyLimits() {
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
