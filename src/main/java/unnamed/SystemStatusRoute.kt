package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun QosService.systemStatus(context: PipelineContext<*, *>) {
    val pool = workerPool
    // The pool is read before the IO wait, so it can lag behind the later reads.
    val poolSnapshot = PoolSnapshot(pool.maxSize, pool.active.get())
    val cpuTemp = withContext(Dispatchers.IO) { readCpuTemperature() }
    val call = context.context as ApplicationCall
    val rootStats = RootPermitController.rootPermits
    val normalStats = RootPermitController.normalPermits

    // Each cache size is read under its own lock. The counters are read one at a time, so the
    // values do not form one atomic snapshot.
    respondJson(call, mapOf(
        "enabled" to true,
        "shell_qos" to mapOf(
            "root" to mapOf(
                "available" to rootStats.availablePermits(),
                "total" to rootStats.totalPermits.get(),
                "target" to rootStats.targetPermits,
            ),
            "normal" to mapOf(
                "available" to normalStats.availablePermits(),
                "total" to normalStats.totalPermits.get(),
            ),
            "cache" to mapOf(
                "entries" to synchronized(RootPermitController.cacheLock) { RootPermitController.cache.size },
                "ttl_ms" to RootPermitController.cacheTtlMs,
            ),
            "batch" to mapOf(
                "total_batches" to RootPermitController.totalBatches.get(),
                "commands_saved" to RootPermitController.commandsSaved.get(),
            ),
        ),
        "goform_qos" to mapOf(
            "query_available" to GoformCache.queryPermits.availablePermits(),
            "query_total" to GoformCache.queryPermits.totalPermits.get(),
            "set_available" to GoformCache.setPermits.availablePermits(),
            "set_total" to GoformCache.setPermits.totalPermits.get(),
            "cache_size" to synchronized(GoformCache.cacheLock) { GoformCache.cache.size },
            "cache_ttl_ms" to GoformCache.cacheTtlMs,
        ),
        "cpu_temp" to cpuTemp,
        "dynamic_pool" to mapOf(
            "core" to 1,
            "current" to poolSnapshot.current,
            "max" to poolSnapshot.max,
        ),
    ))
}
