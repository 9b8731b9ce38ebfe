/*
 * Serves a factory-reset request: it stops early when UpdateGuard.checkNotInProgress returns true,
 * otherwise prefetches the upstream cache with a wildcard, writes the reset key with no values,
 * and replies with a JSON success flag.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class FactoryResetHandler(private val owner: ModemDefaults) {

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call
        if (UpdateGuard.checkNotInProgress(call)) return
        owner.getUpstreamCache().prefetch("*")
        val ok = owner.writer.writeWithState(ConfigKey.FACTORY_RESET, emptyMap())
        // The status is set before respond, so a failed write reaches the client as 500 with
        // success false in the body.
        call.response.status(if (ok) HttpStatusCode.OK else HttpStatusCode.InternalServerError)
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to ok)))
    }
}
