/*
 * Builds a device summary for one call by starting six fetches on the given scope, combining their
 * results with the storage and uptime values passed in, encoding the map to JSON, caching it under
 * "summary" for three seconds and responding with it.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonElement

class DeviceSummaryHandler(
    private val storage: JsonElement,
    private val uptime: JsonElement,
    private val trafficMonitor: DashboardService,
    private val context: PipelineContext<Unit, ApplicationCall>,
    private val trafficMap: Map<String, Any>,
    private val limitMap: Map<String, Any>,
) {
    suspend fun handle(scope: CoroutineScope) {
        // 并行获取各项数据；device_info 与 network_status 依赖同一个前置任务
        val battery = scope.async { trafficMonitor.fetchBatteryStatus() }
        // Both deviceInfo and networkStatus await this one Deferred, so the connection info is
        // fetched once and shared.
        val connectionInfo = scope.async { trafficMonitor.fetchConnectionInfo() }
        val deviceInfo = scope.async { trafficMonitor.fetchDeviceInfo(connectionInfo.await(), trafficMap, limitMap) }
        val trafficSummary = scope.async { trafficMonitor.fetchTrafficSummary() }
        val trafficLimit = scope.async { trafficMonitor.fetchTrafficLimitInfo() }
        val networkStatus = scope.async { trafficMonitor.fetchNetworkStatus(connectionInfo.await()) }

        // Each await suspends until its fetch finishes and rethrows its exception, in which case
        // nothing is cached or sent.
        val result = buildMap<String, Any?> {
            put("device_info", deviceInfo.await())
            put("battery", battery.await())
            put("storage", storage)
            put("uptime", uptime)
            put("traffic_summary", trafficSummary.await())
            put("traffic_limit", trafficLimit.await())
            put("network_status", networkStatus.await())
        }

        val encoded = ResponseFactory.toJsonElement(result)

        // 写缓存
        val summaryCache = trafficMonitor.cache
        // The put runs while holding the cache's lock object, and the expiry is now plus 3000 ms,
        // so an entry written at 10,000 ms expires at 13,000.
        synchronized(summaryCache.lock) {
            summaryCache.entries.put("summary", CachedValue(encoded, System.currentTimeMillis() + 3000L))
        }

        context.context.respond(encoded)
    }
}
