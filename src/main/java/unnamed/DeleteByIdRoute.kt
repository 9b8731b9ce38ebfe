/*
 * Deletes an SMS rule by its path id and replies unavailable when no rule object exists.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.DeleteByIdRoute(self: SmsRuleValidator) {
    val call = context
    val rule = self.rule
    if (rule == null) {
        self.respondUnavailable(call)
        return
    }
    // A missing or non-numeric id becomes 0, so it gets a 400, as negative ids do.
    val id = call.parameters["id"]?.toLongOrNull() ?: 0L
    if (id <= 0L) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "invalid id", emptyMap())
        return
    }
    val ok = rule.delete(id)
    // success is always true; deleted carries rule.delete's result.
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "id" to id, "deleted" to ok)))
}
