/*
 * Deletes records in bulk from a JSON array of numeric ids and reports how many were removed
 * compared with how many were requested.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class BulkDeleteHandler(private val service: SmsRuleValidator) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val context = pipelineContext.context
        val json = RequestHelpers.receiveJsonObject(context)
        // Entries that do not parse as a Long are dropped silently. For example, [1, "a", 1] gives
        // [1, 1]. A missing key gives an empty list.
        val ids = json["ids"]?.jsonArray?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
        if (ids.isEmpty()) {
            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "ids required (array of numbers)", emptyMap())
            return
        }
        // "success" is true only when at least one record was deleted. "requested" counts the
        // parsed ids including duplicates, so it can be larger than "deleted".
        val deleted = service.context.deleteAll(ids)
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to (deleted > 0),
                    "deleted" to deleted,
                    "requested" to ids.size,
                )
            )
        )
    }
}
