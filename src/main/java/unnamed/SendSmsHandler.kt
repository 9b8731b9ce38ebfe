package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.regex.Pattern

class SendSmsHandler(private val validator: SmsRuleValidator) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        // Checked before reading the body, so a channel without SMS never parses it.
        requireCapability(validator.allowedTypes, ChannelType.SMS)
        val body = RequestHelpers.receiveJsonObject(call)
        // A missing field becomes "", which the empty check below rejects with 400.
        val phone = RequestHelpers.getStringField(body, "phone") ?: ""
        val message = RequestHelpers.getStringField(body, "message") ?: ""

        if (phone.isEmpty() || message.isEmpty()) {
            RequestHelpers.respondWithError(
                call = call,
                status = HttpStatusCode.BadRequest,
                errorCode = "BAD_REQUEST",
                message = "phone and message required",
                details = emptyMap()
            )
            return
        }
        val phone_pattern = Pattern.compile("^\\+?[0-9]{3,20}\$")
        // Only the trimmed copy is matched; the untrimmed phone is what gets sent and echoed.
        // "+12345" passes, "12" does not.
        if (!phone_pattern.matcher(phone.trim()).matches()) {
            RequestHelpers.respondWithError(
                call = call,
                status = HttpStatusCode.BadRequest,
                errorCode = "BAD_REQUEST",
                message = "phone 必须是 3..20 位数字（可带 + 前缀）",
                details = emptyMap()
            )
            return
        }
        // Counts UTF-16 units, not visible characters.
        if (message.length > 1000) {
            RequestHelpers.respondWithError(
                call = call,
                status = HttpStatusCode.BadRequest,
                errorCode = "BAD_REQUEST",
                message = "message 过长（${message.length} 字符，上限 1000；长文请分段）",
                details = emptyMap()
            )
            return
        }
        val result = validator.context.sendSms(phone, message)
        // A failed send still returns the full JSON body, only with status 500.
        val httpStatus = if (result.success) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        call.respond(
            httpStatus,
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to result.success,
                    "message" to result.message,
                    "phone" to phone
                )
            )
        )
    }
}
