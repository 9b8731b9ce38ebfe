/*
 * Serves a text read request whose path and optional encoding come from a JSON body, and
 * dispatches on the remote prefix. Local paths are resolved and previewed on the IO dispatcher.
 * Remote paths go through the service's resolver to a store, and the store's preview fields are
 * copied into the JSON reply. A path that fails to resolve, local or remote, gets a 400 reply.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import java.nio.charset.Charset

/**
 * 读取本地文件或远程存储（`remote:` 前缀）中文件的文本内容。
 *
 * 请求体：`path`，可选 `encoding`（无效或为空时使用 UTF-8）。
 */
class ReadHandler(private val files: FileService) {

        suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
                val body = RequestHelpers.receiveJsonObject(context)
                // A missing or JSON-null path becomes the empty string, which lacks the remote
                // prefix and so is left to resolveLocal to accept or reject.
                val path = body["path"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content } ?: ""
                val encodingName = body["encoding"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
                // Any error from the charset lookup falls back to UTF-8 instead of failing the
                // request, and a blank name skips the lookup entirely.
                val charset = try { if (encodingName != null && encodingName.isNotBlank()) Charset.forName(encodingName) else Charsets.UTF_8 } catch (_: Throwable) { Charsets.UTF_8 }
                val isRemote = path.startsWith("remote:")

                if (!isRemote) {
                        val start = FileService.resolveLocal(path)
                        if (start == null) {
                                RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap()); return
                        }
                        // 本地读取与响应都在 IO 线程中完成
                        withContext(Dispatchers.IO) {
                                respondFilePreview(start, this@handle, charset)
                        }
                        // This return stops local requests from reaching the remote branch below.
                        return
                }

                val resolved = try {
                        files.resolver.resolve(path)
                } catch (uf: RemotePathException) {
                        // Only RemotePathException becomes a 400. Its message is used, or a fixed
                        // text when the message is null.
                        RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", uf.message ?: "Invalid remote path", emptyMap()); return
                }
                val (store, rp) = resolved
                // The store receives the raw encoding name rather than the charset resolved above,
                // so a blank or unknown name is passed on as sent.
                val preview = store.readText(rp, encodingName)

                val response = ResponseFactory.toJsonElement(mapOf("content" to preview.content, "encoding" to preview.encoding, "size" to preview.size, "truncated" to preview.truncated, "reason" to preview.reason, "encoding_suspect" to preview.encodingSuspect))
                context.respond(response)
        }
}
