/*
 * Handles a request that marks one message as read or unread by id. It reads `id` and `read` from
 * the JSON body and rejects a missing or non-positive id with 400. Otherwise it calls `markRead`
 * or `markUnread` and echoes the outcome, id and flag back as JSON.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class MarkReadHandler(private val service: SmsRuleValidator) {

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        // Accepts `42` or `"42"`. A missing, null or unparseable id becomes 0, which the check
        // below rejects.
        val id = body["id"]?.jsonPrimitive?.longOrNull ?: body["id"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }?.toLongOrNull() ?: 0L
        // When `read` is absent or not a boolean, it defaults to marking as read.
        val read = body["read"]?.jsonPrimitive?.booleanOrNull ?: true
        if (id <= 0L) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "id required", emptyMap())
            return
        }

        // A false result is still returned with 200, reported only through `success`.
        val ok = if (read) {
            service.context.markRead(id)
        } else {
            service.context.markUnread(id)
        }

        val payload = mapOf(
            "success" to ok,
            "id" to id,
            "read" to read,
        )
        call.respond(ResponseFactory.toJsonElement(payload))
    }
}
