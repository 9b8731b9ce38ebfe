/*
 * Reads phone from the JSON body and rejects a missing or blank value with a 400. Otherwise it
 * reports whether the validator's context accepts the number and echoes the number back.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 手机号子处理器
 *
 * 使用字段: phone
 */
class PhoneCodeHandler(private val routes: SmsRuleValidator) {

    suspend operator fun invoke(
        ctx: PipelineContext<Unit, ApplicationCall>,
        unit: Unit,
    ) {
        val call = ctx.context
        // A missing field and a JSON null both become the empty string, so they fall into the
        // blank check below.
        val phoneNumber = RequestHelpers.receiveJsonObject(call)["phone"]
            ?.jsonPrimitive
            ?.takeIf { it !is JsonNull }
            ?.content
            ?: ""

        if (phoneNumber.isBlank()) {
            RequestHelpers.respondWithError(
                call, HttpStatusCode.BadRequest,
                "BAD_REQUEST", "phone required", emptyMap(),
            )
            // Without this return the handler would respond a second time.
            return
        }

        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to routes.context.isPhoneValid(phoneNumber),
                    "phone" to phoneNumber,
                )
            ),
        )
    }
}
