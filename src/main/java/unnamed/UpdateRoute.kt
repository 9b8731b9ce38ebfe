package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** POST /api/web/update: downloads and installs the newest web front end; 502 with the reason when it could not. */
class UpdateRoute(private val service: WebAuthService) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val updater = service.webUpdater
        if (withContext(Dispatchers.IO) { updater.update() }) {
            ctx.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "status" to webStatus(updater))))
        } else {
            RequestHelpers.respondWithError(ctx.context, HttpStatusCode.BadGateway, "UPDATE_FAILED", updater.status.message, emptyMap())
        }
    }
}
