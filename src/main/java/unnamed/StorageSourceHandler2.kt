package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Looks up a storage source by id and responds with the outcome of checking it. */
class StorageSourceHandler2(private val service: StorageService) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.context
        // A missing id is looked up as an empty string instead of being rejected here.
        val id = call.parameters.get("id") ?: ""
        // The lookup and the test both run on Dispatchers.IO, so blocking storage calls stay off
        // the request coroutine's dispatcher.
        val source = withContext(Dispatchers.IO) { service.findSource(id) }
        if (source == null) {
            call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "Storage source not found: $id", emptyMap())
            return
        }

        val result = withContext(Dispatchers.IO) { service.testSource(source) }

        // Replies with the default status even when the test fails. The outcome is carried in
        // "success".
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf<String, Any?>(
                    "success" to result.success,
                    "message" to result.message,
                    "latency_ms" to result.latencyMs,
                )
            )
        )
    }
}
