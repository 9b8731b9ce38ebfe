package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/** POST /api/web/rollback: back to the bundled web front end. */
class RollbackRoute(private val service: WebAuthService) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val updater = service.webUpdater
        val ok = updater.rollback()
        ctx.context.respond(ResponseFactory.toJsonElement(mapOf("success" to ok, "version" to updater.currentVersion())))
    }
}
