/*
 * Handles a request that updates the remote backup source id and passphrase. It reads the JSON
 * body, checks the new values against the stored state, and writes them only if every check
 * passes. It then re-reads the stored state for the reply.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal class BackupSourceHandler(private val store: BackupConfigOwner) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val context = pipelineContext.context
        // A body that cannot be read as a JSON object becomes an empty object, so nothing changes
        // and the stored source id is kept.
        val body = runCatching { RequestHelpers.receiveJsonObject(context) }.getOrDefault(JsonObject(emptyMap()))
        // A missing key gives null, which keeps the stored id. A key that is present but null or
        // non-primitive gives "", which clears the id.
        val rawSourceId = if (body.containsKey("source_id")) (body["source_id"] as? JsonPrimitive)?.contentOrNull ?: "" else null
        val rawPass = (body["passphrase"] as? JsonPrimitive)?.contentOrNull
        val clear = body["clear_passphrase"]?.unwrap() == true

        // 字段非法只拒绝请求，不动原存储。
        var error: String? = null
        val current = store.config.readRemoteBackupState()
        val sourceId = rawSourceId?.trim() ?: current.sourceId

        // Clearing stores "". An absent or empty passphrase gives null, which leaves the stored
        // passphrase untouched.
        val pass = if (clear) "" else (rawPass?.takeIf { it.isNotEmpty() })

        if (pass != null && pass.isNotEmpty()) {
            // For example, "short" has 5 characters, so the request gets a 400 and nothing is
            // stored.
            if (pass.length < 12) {
                error = "口令至少需要 12 个字符"
            } else if (pass.isBlank()) {
                error = "口令不能为空白字符"
            }
        }

        if (error == null) {
            // This is whether a passphrase will exist after this request, which is the state the
            // source-id rule below is checked against.
            val resultingSet = if (pass == null) current.passphraseSet else pass.isNotEmpty()
            error = when {
                clear && sourceId.isNotBlank() -> "存储源仍配置时不能清空备份口令；请先把存储源留空保存"
                sourceId.isNotBlank() && !resultingSet -> "配置远端存储源前请先设置备份口令（至少 12 位）"
                else -> {
                    // Both writes happen only on this branch, so a rejected request never leaves a
                    // half-applied change.
                    if (rawSourceId != null) store.config.putString("remote_backup_source_id", sourceId)
                    if (pass != null) store.config.putString("remote_backup_passphrase", pass)
                    null
                }
            }
        }

        if (error != null) {
            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", error, emptyMap())
            return
        }
        // The reply is built by reading the store again, so it reports what was actually saved.
        val state = store.config.readRemoteBackupState()
        context.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to true,
                    "source_id" to state.sourceId,
                    "passphrase_set" to state.passphraseSet,
                )
            )
        )
    }
}
