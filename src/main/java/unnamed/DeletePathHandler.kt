/*
 * Handles a JSON delete request whose path field selects either a remote source or the local file
 * system. A path starting with remote: is resolved to a source and deleted there. Local paths are
 * resolved, checked against a fixed set of system and storage roots, and then deleted on the IO
 * dispatcher by PathDeleteTask, whose string result decides the reply.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

/** 请求体 { path } → 删除远程（remote:）或本地路径 */
class DeletePathHandler(
    private val handler: FileService,
) {
    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
        val call = this.context
        val body = call.receiveJsonObject()
        // A missing or JSON null path becomes the empty string, which does not start with remote:
        // and so goes down the local branch.
        val raw = textOf(body["path"])
        if (raw.startsWith("remote:")) {
            val m = try {
                handler.resolver.resolve(raw)
            } catch (e: RemotePathException) {
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    e.message ?: "Invalid remote path",
                    emptyMap(),
                )
                return
            }
            val target = m.source
            val remotePath = m.path
            // Any exception thrown by the remote delete is caught and counted as not deleted, so
            // the reply is still a normal map with success false.
            val ok = runCatching {
                target.delete(remotePath)
            }.getOrDefault(false)
            call.respondMap(mapOf("success" to ok, "deleted" to ok))
            return
        }
        val path = FileService.resolveLocal(raw)
        if (path == null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap())
            return
        }
        // Trailing slashes and case are normalised only for matching, so /System/ and /system both
        // hit the blocked set. The unmodified path is still what gets deleted and what appears in
        // messages.
        val p = path.trimEnd('/').lowercase()
        val blocked = setOf(
            "/", "/system", "/data", "/data/data", "/data/system",
            "/vendor", "/product", "/odm", "/etc", "/bin", "/sbin",
            "/system/bin", "/system/xbin", "/system/etc", "/boot", "/recovery",
            "/cache", "/data/local/tmp", "/storage", "/storage/emulated", "/storage/self",
        )
        if (p in blocked) {
            call.respondWithError(
                HttpStatusCode.BadRequest,
                "DANGEROUS_PATH",
                "禁止删除系统关键目录：$path",
                emptyMap(),
            )
            return
        }
        // The storage roots get their own message but share the DANGEROUS_PATH code with the
        // blocked set.
        if (p == "/sdcard" || p == "/storage/emulated/0") {
            call.respondWithError(HttpStatusCode.BadRequest, "DANGEROUS_PATH", "禁止删除存储根目录", emptyMap())
            return
        }
        val result = withContext(Dispatchers.IO) {
            PathDeleteTask(path, handler).invoke()
        }
        // Only the exact strings ok and denied are handled specially. Any other result is answered
        // as success false with no error status.
        when (result) {
            "ok" -> {
                handler.cache?.prefetch("media:*")
                handler.onChanged()
                call.respondMap(mapOf("success" to true, "deleted" to true, "path" to path))
            }
            "denied" -> {
                // This is the only branch that answers 403, and it sets needsAllFilesAccess in the
                // error details.
                val friendly = "没有「所有文件访问权限」，无法删除"
                call.respondWithError(
                    HttpStatusCode.Forbidden,
                    "FORBIDDEN",
                    friendly,
                    mapOf("needsAllFilesAccess" to true),
                )
            }
            else -> call.respondMap(mapOf("success" to false, "deleted" to false))
        }
    }

    private suspend fun ApplicationCall.respondMap(map: Map<String, Any?>) {
        val data = ResponseFactory.toJsonElement(map)
        respond(data)
    }

    /** JSON 原始值的文本内容；缺失或为 null 时返回空串 */
    private fun textOf(el: JsonElement?): String {
        if (el == null) return ""
        // jsonPrimitive throws IllegalArgumentException when the element is an object or array, so
        // a path of that shape does not fall back to the empty string.
        val c = el.jsonPrimitive
        return (if (c is JsonNull) null else c.content) ?: ""
    }
}
