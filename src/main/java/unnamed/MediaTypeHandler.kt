/*
 * Handles a request for media directories: reads the "type" query parameter, answers 400 when it
 * maps to no MediaType, and otherwise returns JSON with the type and its directories.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class MediaTypeHandler(private val repository: MediaAccessService) {

    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val type = ctx.context.request.queryParameters["type"]
        // A null result, whether the parameter is absent or unknown, ends the call with the 400
        // before any listing.
        val mediaType = MediaType.fromValue(type)
        if (mediaType == null) {
            ctx.context.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "type 必须是 video / audio / image", emptyMap())
            return
        }
        val dirs = repository.listDirs(mediaType)
        // The reply echoes mediaType.value, not the raw query string.
        ctx.context.respond(ResponseFactory.toJsonElement(mapOf("type" to mediaType.value, "dirs" to dirs)))
    }

}
