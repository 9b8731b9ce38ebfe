/*
 * Handles a password change request. It reads the old and new passwords from the JSON body and
 * sends their uppercase SHA-256 hex digests to the owner's writer. Only if that write succeeds
 * does it store the new password in the owner's config and ask the upstream cache to prefetch the
 * "device:*" key pattern.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PasswordChangeHandler(private val owner: ModemDefaults) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val body = RequestHelpers.receiveJsonObject(pipelineContext.context)
        // An absent field or a JSON null becomes an empty string, so both cases fall into the 400
        // check below.
        val currentPw = body["old_password"]?.jsonPrimitive?.contentOrNull ?: ""
        val newPw = body["new_password"]?.jsonPrimitive?.contentOrNull ?: ""
        if (currentPw.isEmpty() || newPw.isEmpty()) {
            RequestHelpers.respondWithError(pipelineContext.context, HttpStatusCode.BadRequest, "BAD_REQUEST", "old_password and new_password are required", emptyMap())
            return
        }
        val openWrtBackend = owner.writer
        // Kotlin's toByteArray encodes as UTF-8, and both digests are uppercased so they reach the
        // backend in the same letter case.
        val currentHash = Signatures.sha256Hex(currentPw.toByteArray()).uppercase()
        val newHash = Signatures.sha256Hex(newPw.toByteArray()).uppercase()
        val result = openWrtBackend.writeWithState(
            ConfigKey.BACKEND_PASSWORD,
            mapOf("old_hash" to currentHash, "new_hash" to newHash)
        )

        // The config and cache are touched only after the backend accepts the change, so a failed
        // write leaves the stored password unchanged.
        if (result) {
            owner.getConfig().password = newPw
            owner.getUpstreamCache().prefetch("device:*")
        }

        val status = if (result) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        pipelineContext.context.response.status(status)
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("success" to result)))
    }
}
