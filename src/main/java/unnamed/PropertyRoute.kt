/*
 * Returns the value of one property named by the key path parameter. Keys that are blank or fail
 * PropertyKeys.VALID_KEY get a 400. Any other key is read on the IO dispatcher and returned as a
 * JSON object holding the key and its value.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PropertyRoute(
    private val pipelineContext: PipelineContext<Unit, ApplicationCall>,
) {
    /**
     * The call context is captured at construction, so each instance serves exactly one request.
     */
    val ctx = pipelineContext.context

    suspend fun handle() {
        // A missing key parameter becomes an empty string, which the blank check below rejects.
        val key = ctx.parameters["key"].orEmpty()

        if (key.isBlank() || !PropertyKeys.VALID_KEY.matches(key)) {
            ctx.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid property key. Only [a-zA-Z0-9._] allowed.", emptyMap())
            return
        }

        // The read runs on the IO dispatcher, and its value goes into the reply map unchanged.
        val property = withContext(Dispatchers.IO) { readProperty(key) }
        ctx.respond(ResponseFactory.toJsonElement(mapOf("key" to key, "value" to property.value)))
    }
}
