/*
 * Runs until the scope stops being active, feeding each cycle's CPU and memory figures into the
 * worker pool, and setting the RootPermitController and GoformCache permit targets and cache TTLs
 * from the same tiers. Temperature readings share units with the owner's warn and critical
 * thresholds; messages divide both by 1000 and print °C. The owner's lastThermalWarning carries
 * state across cycles so each warning level is logged once. An exception in a cycle is logged and
 * the loop goes on.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** 每分钟检查 CPU、内存与温度并据此调整并发限制；过热时清空缓存并暂停。 */
internal class ThermalMonitorLoop(private val owner: DataScheduler) {

    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // The delay comes first, so the first check runs a minute after start.
            delay(60_000)
            try {
                val cpuUsage = owner.statsReader.readCpu()
                val memory = owner.statsReader.readMemory()
                val cpuPercent = cpuUsage.usagePercent.toFloat()
                // Memory is in bytes; the log divides it by 1024 twice to print MB.
                val freeMemory = memory.total - memory.used
                owner.workerPool.adjust(cpuPercent, freeMemory)
                val temperature = owner.readCpuTempC()

                // Tiers are checked from hottest down, e.g. cpu 60% below the warn threshold gives
                // 4 root permits.
                val rootTarget = if (temperature > owner.thermalCriticalMs()) 2
                    else if (temperature > owner.thermalWarnMs() || cpuPercent > 80.0f) 3
                    else if (cpuPercent > 50.0f) 4
                    else 5
                val rootPermits = RootPermitController.rootPermits
                rootPermits.setTargetPermits(rootTarget)
                // E.g. cpu 75% below the warn threshold gives 4000 ms, used for both caches.
                val cacheTtl = if (temperature > owner.thermalWarnMs()) 5000L
                    else if (cpuPercent > 70.0f) 4000L
                    else 3000L
                RootPermitController.cacheTtlMs = cacheTtl
                // Query limit follows the root tiers doubled (2/4/6/8); the set limit drops to 2
                // when critical or cpu is above 80%.
                GoformCache.setLimits(
                    if (temperature > owner.thermalCriticalMs()) 2
                    else if (temperature > owner.thermalWarnMs() || cpuPercent > 80.0f) 4
                    else if (cpuPercent > 50.0f) 6
                    else 8,
                    if (temperature > owner.thermalCriticalMs() || cpuPercent > 80.0f) 2 else 4
                )
                GoformCache.cacheTtlMs = cacheTtl

                val pool = owner.workerPool
                val poolSize = pool.size
                pool.active.get()
                val queueLimiter = GoformCache.queryPermits
                AppLog.debug(
                    owner.logTag,
                    "Performance check: cpu=" + cpuPercent + "%, freeMem=" + freeMemory / 1024L / 1024L +
                        "MB, poolSize=" + poolSize + ", rootPermits=" + rootPermits.totalPermits.get() +
                        "(target=" + rootPermits.targetPermits + "), goformQ=" + queueLimiter.totalPermits.get() +
                        "(t=" + queueLimiter.targetPermits + "), goformS=" + GoformCache.setPermits.totalPermits.get() +
                        ", cacheTtl=" + cacheTtl + "ms"
                )

                // At or below critical only warning state changes; above it the caches are
                // cleared.
                when {
                    temperature <= owner.thermalCriticalMs() -> {
                        if (temperature > owner.thermalWarnMs()) {
                            val currentCelsius = temperature / 1000
                            // Logs only when whole degrees rise: last 70, reading 70500 gives 70,
                            // no log; 71200 gives 71 and logs.
                            if (owner.lastThermalWarning == null || currentCelsius > owner.lastThermalWarning!!) {
                                AppLog.warn(owner.logTag,
                                    "Thermal warning: " + (currentCelsius).toString() + "°C > " + ((owner.thermalWarnMs() / 1000)).toString() + "°C"
                                )
                                owner.lastThermalWarning = currentCelsius
                            }
                        } else if (owner.lastThermalWarning != null) {
                            AppLog.info(owner.logTag,
                                "Thermal recovered: " + ((temperature / 1000)).toString() + "°C ≤ " + ((owner.thermalWarnMs() / 1000)).toString() + "°C"
                            )
                            owner.lastThermalWarning = null
                        }
                    }
                    else -> {
                        // The root cache is cleared under cacheLock.
                        synchronized(RootPermitController.cacheLock) { RootPermitController.cache.clear() }
                        GoformCache.clear()
                        AppLog.warn(owner.logTag,
                            "Thermal critical: " + ((temperature / 1000)).toString() + "°C > " + ((owner.thermalCriticalMs() / 1000)).toString() + "°C, clearing caches and pausing"
                        )
                        // Pause seconds come from prefs, clamped to 5–300, or 20 without settings;
                        // it adds to the next minute's delay.
                        val pause = owner.settings?.let { s ->
                            s.prefs.getInt("monitor_thermal_pause_sec", 20).coerceIn(5, 300)
                        } ?: 20
                        delay(pause * 1000L)
                    }
                }
            } catch (e: Exception) {
                AppLog.error(owner.logTag, "Performance check failed", e)
            }
        }
    }
}
