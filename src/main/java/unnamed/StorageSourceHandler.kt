/*
 * Looks up one storage source by the id path parameter, running the lookup on the IO dispatcher.
 * It then answers with a NOT_FOUND error, or with a JSON object that holds the described source
 * under "source".
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.Collections

/**
 * Return a single storage source by ID, or 404 when it does not exist.
 */
suspend fun handleStorageSource(context: PipelineContext<Unit, io.ktor.server.application.ApplicationCall>, storage: StorageService) {
    val call = context.call
    // A missing id becomes an empty string, so the lookup still runs with it instead of the
    // handler stopping early.
    val sourceId = call.parameters["id"] ?: ""

    val source = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        storage.findSource(sourceId)
    }

    if (source == null) {
        RequestHelpers.respondWithError(call, HttpStatusCode.NotFound, "NOT_FOUND", "Storage source not found: $sourceId", emptyMap())
    } else {
        val normalized = storage.describeSource(source)
        val body = ResponseFactory.toJsonElement(Collections.singletonMap("source", normalized))
        call.respond(body)
    }
}
