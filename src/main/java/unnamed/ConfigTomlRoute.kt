/*
 * Answers a request for a named config's TOML: the name is looked up on the IO dispatcher and sent
 * back as JSON with name and toml fields, or as a 404 error when the lookup returns null.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfigTomlRoute(private val repository: TunnelService) {

  suspend fun handle(ctx: PipelineContext<*, ApplicationCall>) {
    val call = ctx.call
    // A missing name parameter becomes an empty string, which is still passed to the lookup.
    val name = call.parameters["name"] ?: ""

    val toml = withContext(Dispatchers.IO) { repository.getConfigToml(name) }
    if (toml != null) call.respond(ResponseFactory.toJsonElement(mapOf("name" to name, "toml" to toml)))
    else call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "config not found", emptyMap())
  }
}
