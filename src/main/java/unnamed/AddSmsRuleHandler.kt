/*
 * Handles a request that creates an SMS rule: it reads the JSON body, fills in defaults, lets the
 * host validate the fields, then stores the rule through the host's rule store. Invalid input gets
 * a 400 with the validator's message; a missing store or a failed insert gets the host's
 * unavailable response.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import com.garmevel.core.database.SmsRule
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Adds an SMS rule from the JSON request body and responds with the new rule's id.
 */
internal class AddSmsRuleHandler(private val host: SmsRuleValidator) :
    suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = ctx.context
        // With no rule store, the call is answered and the body is never read.
        val rule = host.rule ?: run { host.respondUnavailable(call); return }
        val body = RequestHelpers.receiveJsonObject(call)
        // A missing or null pattern becomes an empty string, which is still passed to the
        // validator.
        val pattern = body["pattern"]?.jsonPrimitive?.contentOrNull?.trim() ?: ""
        val scope = body["scope"]?.jsonPrimitive?.contentOrNull ?: "body"
        val matchType = body["match_type"]?.jsonPrimitive?.contentOrNull ?: "contains"
        val error = host.validate(pattern, scope, matchType)
        if (error != null) {
            return RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", error, emptyMap())
        }
        // An absent or non-boolean enabled value defaults to true.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: true
        val note = body["note"]?.jsonPrimitive?.contentOrNull ?: ""
        val newRule = SmsRule(enabled = enabled, scope = scope, match_type = matchType, pattern = pattern, note = note)
        val id = rule.insert(newRule)
        // A null id from insert is reported as unavailable rather than as bad input.
        if (id == null) {
            host.respondUnavailable(call)
        } else {
            call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "id" to id)))
        }
    }
}
