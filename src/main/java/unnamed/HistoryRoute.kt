/*
 * Serves three history endpoints as Ktor pipeline extensions: each reads an "hours" query
 * parameter, turns it into a start time in epoch milliseconds, loads records from the owning
 * MonitorService's loader or a database DAO, and responds with JSON holding the records, their
 * count and the hours used.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HistoryRoute(private val owner: MonitorService) {

    /**
     * Responds with the records of the last "hours" hours (default 24),
     * together with their count and the period.
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.historyFromLoader() {
        // A missing or non-numeric value, such as "abc", falls back to 24.
        val hours = (context.queryParam("hours") ?: "24").toIntOrNull() ?: 24
        // The cutoff is in epoch milliseconds, so hours = 2 gives now minus 7,200,000.
        val since = System.currentTimeMillis() - hours * 3600 * 1000L
        // The load runs on the IO dispatcher, not on the handler's own dispatcher.
        val records = withContext(Dispatchers.IO) { owner.historyRecords(since) }
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "records" to records,
                    "count" to records.size,
                    "period_hours" to hours
                )
            )
        )
    }

    suspend fun PipelineContext<Unit, ApplicationCall>.cpuHistory() {
        val hours = (context.queryParam("hours") ?: "24").toIntOrNull() ?: 24
        val since = System.currentTimeMillis() - hours * 3600 * 1000L
        val dao = owner.database.cpuHistoryDao()
        // This query runs on the handler's current coroutine context, with the same cutoff rule.
        val records = dao.getLightweightSince(since)
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "records" to records,
                    "count" to records.size,
                    "period_hours" to hours
                )
            )
        )
    }

    suspend fun PipelineContext<Unit, ApplicationCall>.trafficHistory() {
        val hours = (context.queryParam("hours") ?: "24").toIntOrNull() ?: 24
        val since = System.currentTimeMillis() - hours * 3600 * 1000L
        val dao = owner.database.trafficDao()
        val records = dao.getLightweightSince(since)
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "records" to records,
                    "count" to records.size,
                    "period_hours" to hours
                )
            )
        )
    }

}
