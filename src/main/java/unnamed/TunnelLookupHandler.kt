/*
 * Looks up a tunnel by the name path parameter and returns it as JSON, or a 404 NOT_FOUND error
 * when findTunnel returns null.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TunnelLookupHandler(private val tunnelService: TunnelService) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val tunnelName = pipelineContext.context.parameters["name"] ?: ""
        // The lookup runs on the IO dispatcher, so any blocking inside findTunnel stays off the
        // caller's dispatcher.
        val result = withContext(Dispatchers.IO) {
            findTunnel(tunnelService, tunnelName)
        }
        if (result != null) pipelineContext.context.respond(ResponseFactory.toJsonElement(result))
        else RequestHelpers.respondWithError(pipelineContext.context, HttpStatusCode.NotFound, "NOT_FOUND", "tunnel not found", emptyMap())
    }
}
