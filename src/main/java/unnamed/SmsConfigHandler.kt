/*
 * Applies a JSON update to the local SMS configuration. The body is parsed on top of the currently
 * stored config, the result is validated, and the store is written only if validation passes. The
 * reply then returns the saved config as reloaded from the store.
 */
package unnamed

import com.garmevel.controller.notify.LocalSmsConfig
import com.garmevel.controller.notify.LocalSmsConfigStore
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class SmsConfigHandler(private val owner: SmsNotifier) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val store: LocalSmsConfigStore = owner.store
        val context = pipelineContext.context
        val body = RequestHelpers.receiveJsonObject(context)
        val next =
            try {
                // parseConfig receives the currently stored config together with the body. Any
                // exception it throws is reported as a 400 with that exception's message, and the
                // store is left unchanged.
                owner.parseConfig(store.load(), body)
            } catch (e: Exception) {
                RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "本机短信配置字段类型不合法：" + e.message, emptyMap())
                return
            }
        // A non-null result is an error message. In that case the request is rejected and nothing
        // is saved.
        val error = LocalSmsConfig.validate(next)
        if (error != null) {
            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", error, emptyMap())
            return
        }
        store.save(next)
        // Reloading after the save makes the reply show the stored form rather than the in-memory
        // value that was parsed.
        val config = owner.toResponseMap(store.load())
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to true,
                    "config" to config
                )
            )
        )
    }
}
