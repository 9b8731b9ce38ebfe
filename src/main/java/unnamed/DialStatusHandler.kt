/*
 * Answers a request to redial the PPP connection. The stored PPP_DIAL setting decides whether the
 * service redials, and that same flag becomes the success field and the status code: 200 when set,
 * 500 when not.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class DialStatusHandler(private val service: NetworkService) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val ctx = pipelineContext.context
        // A missing PPP_DIAL entry counts as false, so no redial happens and the reply is 500.
        val dialWithPpp = (service.settingsHolder.value as ConnectionSettings).store.get(ConfigKey.PPP_DIAL, false)

        if (dialWithPpp) {
            (service.redial())
        }

        // Success is the stored flag itself; the reply does not check the result of redial.
        val success = dialWithPpp
        val statusCode = if (success) HttpStatusCode.OK else HttpStatusCode.InternalServerError

        ctx.response.status(statusCode)
        ctx.respond(ResponseFactory.toJsonElement(mapOf("success" to success)))
    }
}
