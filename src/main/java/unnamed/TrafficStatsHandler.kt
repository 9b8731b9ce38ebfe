/*
 * Returns per-day counts from the owner's stats between two millisecond timestamps taken from the
 * query string, plus their total. Requests whose bounds are missing, non-numeric or not strictly
 * increasing get a 400.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class TrafficStatsHandler(private val owner: AlertService) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val startMs = pipelineContext.context.queryParam("start")
            ?.trim()
            ?.toLongOrNull()
        val endMs = pipelineContext.context.queryParam("end")
            ?.trim()
            ?.toLongOrNull()
        // Equal bounds are rejected as well: start=1000 and end=1000 fail endMs > startMs.
        val params = if (startMs != null && endMs != null && endMs > startMs) startMs to endMs else null

        if (params == null) {
            RequestHelpers.respondWithError(
                pipelineContext.context,
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "start/end 必须是毫秒时间戳，且 end > start",
                emptyMap()
            )
            return
        }

        val (start, end) = params
        val history = owner.stats.countByDay(start, end)
        // The total is the sum of the day values, so days with 3 and 5 give 8, and an empty map
        // gives 0.
        val total = history.values.sum()

        pipelineContext.context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "days" to history,
                    "total" to total
                )
            )
        )
    }
}
