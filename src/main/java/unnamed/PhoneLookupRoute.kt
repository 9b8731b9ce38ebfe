/*
 * Deletes by phone number. The JSON body is read, and a missing, null or blank phone is rejected
 * with 400 before anything is deleted; otherwise the owner's context performs the deletion and its
 * result is echoed back.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Reads { "phone" } and replies with { "success", "phone", "deleted" }.
suspend fun deleteByPhoneRoute(
        owner: SmsRuleValidator,
        ctx: PipelineContext<Unit, ApplicationCall>,
) {
    val call = ctx.context
    val body = RequestHelpers.receiveJsonObject(call)
    val phone = body["phone"]?.jsonPrimitive?.contentOrNull.orEmpty()
    if (phone.isBlank()) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "phone required", emptyMap())
        return
    }
    val deleted = owner.context.deleteByPhone(phone)
    // success comes from the count, so zero deletions still reports true. Only a negative result
    // from deleteByPhone reports false.
    call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to (deleted >= 0),
                    "phone" to phone,
                    "deleted" to deleted,
                ),
            ),
    )
}
