/*
 * Answers with up to a clamped number of recent speed-test records under "items", or with 501 when
 * the service has no speed-test holder.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class RecentSpeedTestHandler(private val routes: SpeedTestService) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val holder = routes.speedTest
        if (holder == null) {
            context.call.response.status(HttpStatusCode.NotImplemented)
            context.call.respond("测速调度未装配")
            return
        }
        // A missing or non-numeric limit falls back to 100, then is clamped to 1..500, so "0"
        // becomes 1 and "9999" becomes 500.
        val limit = (context.call.queryParam("limit")?.toIntOrNull() ?: 100)
            .coerceIn(1, 500)
        val recs = holder.store.getRecent(limit)
        context.call.respond(mapOf("items" to recs))
    }
}
