/*
 * Serves recent history records as JSON for the last N hours, where N comes from the hours query
 * parameter. The constructor's kind picks the source: 0 calls the owner's invoker, 1 reads CPU
 * history and any other value reads traffic history.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryStatsRoute(private val owner: NetworkService, private val kind: Int) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) = with(pipelineContext) {
        // A missing or non-numeric hours value becomes 24.
        val hours = call.queryParam("hours")?.toIntOrNull() ?: 24
        // For example, hours = 24 gives since = now minus 86,400,000 ms.
        val since = System.currentTimeMillis() - hours * 3600 * 1000L
        val rows: List<Any> = when (kind) {
            0 -> withContext(Dispatchers.IO) {
                owner.invoker(since)
            }

            1 -> owner.services.storage.database.cpuHistoryDao().getLightweightSince(since)
            else -> owner.services.storage.database.trafficDao().getLightweightSince(since)
        }
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "records" to rows,
            "count" to rows.size,
            "period_hours" to hours
        )))
    }
}
