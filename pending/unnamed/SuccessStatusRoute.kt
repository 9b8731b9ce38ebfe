/*
 * Reports health: it selects on the client, runs the health check, and sends its boolean result as
 * success with status 200 or 500.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class SuccessStatusRoute(private val routes: ModemDefaults) {
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke() {
        routes.client.select("*")
        val succeeded = routes.app.config.health.checkHealthService()
        val responseStatus = if (succeeded) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        // A failed check still sends this JSON body, and only the status differs.
        val responsePayload = ResponseFactory.toJsonElement(mapOf("success" to succeeded))
        call.respond(responseStatus, responsePayload)
    }
}
