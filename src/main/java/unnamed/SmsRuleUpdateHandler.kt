/*
 * Applies a partial update to a stored SMS rule named by the id path parameter. Checks run in a
 * fixed order: repository availability, then id parsing, then the existence lookup, and only then
 * the body read. A bad id or a missing rule is therefore reported before the body is parsed. Body
 * fields that are absent or null keep the existing rule's values, and the merged pattern, scope
 * and match type are validated together before the copy is stored.
 */
package unnamed

import com.garmevel.core.database.SmsRule
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.handleSmsRuleUpdate(service:SmsRuleValidator) {
    val call = context

    val repository = service.rule
    if (repository == null) {
        service.respondUnavailable(call)
        return
    }

    // An absent or non-numeric id becomes 0 and, like any negative value, fails the positive check
    // with 400.
    val id = call.parameters["id"]?.toLongOrNull() ?: 0L
    if (id <= 0L) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "invalid id")
        return
    }

    val existing: SmsRule? = repository.findById(id)
    if (existing == null) {
        call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "rule not found")
        return
    }

    val body = call.receiveJsonObject()

    // Only pattern is trimmed; scope and match_type are used exactly as sent.
    val pattern = body["pattern"]?.jsonPrimitive?.contentOrNull?.trim() ?: existing.pattern
    val scope = body["scope"]?.jsonPrimitive?.contentOrNull ?: existing.scope
    val matchType = body["match_type"]?.jsonPrimitive?.contentOrNull ?: existing.match_type

    val validationError = service.validate(pattern, scope, matchType)
    if (validationError != null) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", validationError)
        return
    }

    val updated = existing.copy(
        enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: existing.enabled,
        scope = scope,
        match_type = matchType,
        pattern = pattern,
        note = body["note"]?.jsonPrimitive?.contentOrNull ?: existing.note
    )
    repository.update(updated)

    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "success" to true,
                "id" to id
            )
        )
    )
}
