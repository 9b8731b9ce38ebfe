/*
 * Handles a request to start a named tunnel. It first checks the name against
 * handler.tunnels.cloudflared and answers NOT_FOUND if the name is not there. Otherwise it runs
 * startTunnel and replies with a JSON object holding a success flag and a message.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TunnelStartHandler(private val handler: TunnelService) {
    suspend operator fun invoke(
        pipelineContext: PipelineContext<kotlin.Unit, ApplicationCall>,
        unit: kotlin.Unit
    ) {
        val e = handler.tunnels
        val call = pipelineContext.context
        val tunnelName = call.parameters["name"] ?: ""
        // An absent name parameter is checked like any other name, so it normally ends in the
        // NOT_FOUND reply.
        if (!e.cloudflared.contains(tunnelName)) {
            call.respondWithError(
                HttpStatusCode.NotFound,
                "NOT_FOUND",
                "tunnel not found",
                emptyMap()
            )
            return
        }

        // The start runs on Dispatchers.IO while this request suspends until it returns.
        val started = withContext(Dispatchers.IO) {
            handler.startTunnel(tunnelName)
        }
        val autoStart = started
        // The last error and recent output are read only on failure and are passed through
        // formatFailure to build the message text.
        val autoMsg = if (started) "Cloudflare Tunnel [$tunnelName] started"
        else "Cloudflare Tunnel [$tunnelName] failed to start: ${
            handler.formatFailure(
                e.cloudflared.lastError(
                    tunnelName
                ), e.cloudflared.recentOutput(tunnelName)
            )
        }"
        // A failed start still gets the default 200 response; callers must read "success" to tell
        // the outcomes apart.
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to autoStart, "message" to autoMsg)))
    }
}
