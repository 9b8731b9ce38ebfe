package unnamed

import java.util.concurrent.atomic.AtomicLong

/**
 * The shell runner's concurrency limits, held to qos_shell_max_concurrent: [rootPermits] for
 * commands in the privileged adb shell, [normalPermits] for plain `sh` commands. The shell result
 * cache and the batch counters are what the QoS status reports; no caller caches or batches shell
 * commands yet, so they stay empty.
 */
internal object RootPermitController {
    val rootPermits = AdaptiveSemaphore(4, ConfigLimits.qosShellMaxConcurrent.first, ConfigLimits.qosShellMaxConcurrent.last)
    val normalPermits = AdaptiveSemaphore(4, ConfigLimits.qosShellMaxConcurrent.first, ConfigLimits.qosShellMaxConcurrent.last)

    val cacheLock = Any()
    val cache = HashMap<String, ShellHandle>()

    @Volatile
    var cacheTtlMs = 3000L

    val totalBatches = AtomicLong()
    val commandsSaved = AtomicLong()
}
