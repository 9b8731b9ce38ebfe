package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private suspend fun BatteryMonitor.notifyBattery(title: String, body: String) {
    app.notificationDispatcher.emit(NotifyEvent(
        topic = "battery",
        level = NotifyLevel.WARNING,
        title = title,
        body = body,
        channelMask = setOf("push"),
    ))
}

private suspend fun BatteryReporter.reportBlacklisted(deviceId: String, address: String) {
    // take(8) also accepts ids shorter than 8 characters.
    raiseAlert("被拉黑的设备尝试连接（${deviceId.take(8)}…，来自 $address）", deviceId.take(8))
}

private suspend fun NeighborCellService.systemStatus(context: PipelineContext<*, *>) {
    val pool = shell.executor.pool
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
                "available" to rootStats.available(),
                "total" to rootStats.total.get(),
                "target" to rootStats.target,
            ),
            "normal" to mapOf(
                "available" to normalStats.available(),
                "total" to normalStats.total.get(),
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
            "query_available" to GoformCache.queryPermits.available(),
            "query_total" to GoformCache.queryPermits.total.get(),
            "set_available" to GoformCache.setPermits.available(),
            "set_total" to GoformCache.setPermits.total.get(),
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

