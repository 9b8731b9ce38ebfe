/*
 * Saves a tunnel token under the path's name: it rejects a blank name, normalizes and validates
 * the body's token through TunnelRegistry, runs the save on the IO dispatcher, and answers with
 * success JSON; every failure is a 400 with code BAD_REQUEST.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class TunnelSaveHandler(private val service: TunnelService) {
    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        // A missing parameter becomes empty, so the blank check below rejects it too.
        val name = call.parameters["name"].orEmpty()
        val body = call.receiveJsonObject()
        // A missing, non-primitive or JSON null token is treated as empty
        val token = (body["token"] as? JsonPrimitive)?.contentOrNull.orEmpty()

        if (name.isBlank()) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "name is required")
        }

        // The normalized form is both what gets validated and what gets saved.
        val normalizedToken = TunnelRegistry.normalize(token)
        val validationError = TunnelRegistry.validate(normalizedToken)
        if (validationError != null) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", validationError)
        }

        val ok = withContext(Dispatchers.IO) {
            service.saveTunnel(name, normalizedToken)
        }
        // A false save result gets the same 400 as validation failures, with a fixed message.
        if (!ok) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "隧道名不合法或写入失败")
        }

        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "CF tunnel [$name] saved")))
    }
}
