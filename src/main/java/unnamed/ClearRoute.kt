package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/** POST /api/web/clear: drops downloaded front-end archives and the last update's status. */
class ClearRoute(private val service: WebAuthService) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val ok = service.webUpdater.clear()
        ctx.context.respond(ResponseFactory.toJsonElement(mapOf("success" to ok)))
    }
}
