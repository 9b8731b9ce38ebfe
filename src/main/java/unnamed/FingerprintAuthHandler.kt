package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

class FingerprintAuthHandler(private val service: HttpServerController) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.call

        // All values of the parameter are rejoined with "/"; when it is absent the result is empty
        // and is rejected below.
        val fingerprint = call.parameters.getAll("fingerprint")?.joinToString("/").orEmpty()
        if (fingerprint.isBlank()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "fingerprint required", emptyMap())
            return
        }

        // 请求体无法解析时按未提供密码处理
        val password = runCatching {
            // An explicit JSON null counts as no password.
            RequestHelpers.receiveJsonObject(call)["password"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
        }.getOrNull()
        val remoteIp = context.context.request.local.remoteAddress
        val trimmedFingerprint = fingerprint.trim()
        val authenticator = service.pairedDevices.service
        // A missing body or missing password still reaches checkPassword as null, and every outcome
        // maps to a pair response.
        val response = when (authenticator.checkPassword(password, remoteIp)) {
            is PasswordAccepted, is PasswordNotSet -> {
                if (trimmedFingerprint.isNotEmpty()) {
                    // The device is unpaired only after the password is accepted (or when none is set).
                    authenticator.registry.remove(trimmedFingerprint)
                }
                PairSuccess
            }
            is PasswordRejected -> InvalidPassword
            is PasswordLockedOut -> PasswordLocked
            is PasswordMissing -> MissingPassword
        }
        service.respondPairResult(call, response)
    }
}
