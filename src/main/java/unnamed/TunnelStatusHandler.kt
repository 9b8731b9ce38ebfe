/*
 * Force-stops a named tunnel and reports the outcome as JSON; kind 0 selects FRP, any other value
 * selects Cloudflare.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TunnelStatusHandler(private val service: TunnelService, private val kind: Int) {

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call
        // A missing name parameter becomes an empty string and is still passed to the stop call.
        val name = call.parameters["name"].orEmpty()
        // The stop runs on the IO dispatcher so a blocking process stop does not tie up the
        // caller's dispatcher.
        val success = withContext(Dispatchers.IO) { if (kind == 0) service.forceStopFrpTunnel(name) else service.forceStopCloudflareTunnel(name) }
        // No status is set here, so a failed stop shows only as success false in the body.
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to success, "message" to if (success) if (kind == 0) "FRP tunnel [$name] stopped" else "Cloudflare Tunnel [$name] stopped" else if (kind == 0) "frpc [$name] 强制停止失败，进程可能仍在运行" else "cloudflared [$name] 强制停止失败，进程可能仍在运行")))
    }
}
