/*
 * Writes text from a JSON request body to a file, either on local disk or, for paths starting with
 * "remote:", through a store returned by the resolver. The body gives path, content and an
 * optional encoding; the encoding is turned into a charset before the branch is chosen. A bad
 * local or remote path ends the request early with a 400 error. Any write failure is caught and
 * only turns the JSON reply into success false.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.nio.charset.Charset

class FileWriteRoute(private val resolver: FileService) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>): Unit = with(pipelineContext) {
        val body = RequestHelpers.receiveJsonObject(call)
        // A missing path becomes the empty string, which is not remote, so
        // FileService.resolveLocal decides whether it is valid.
        val path = body["path"]?.jsonPrimitive?.contentOrNull ?: ""
        val content = body["content"]?.jsonPrimitive?.contentOrNull ?: ""
        val encoding = body["encoding"]?.jsonPrimitive?.contentOrNull
        // Charset.forName throws on unknown or malformed names, and runCatching turns that into
        // UTF-8, so a bad encoding never fails the request.
        val charset = runCatching {
            if (encoding.isNullOrBlank()) Charsets.UTF_8 else Charset.forName(encoding)
        }.getOrDefault(Charsets.UTF_8)
        val isRemote = path.startsWith("remote:")
        val success: Boolean = if (!isRemote) {
            val localPath = FileService.resolveLocal(path) ?: run {
                return RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap())
            }
            // Blocking file IO runs on the IO dispatcher so it does not hold the request's
            // coroutine thread.
            withContext(Dispatchers.IO) {
                runCatching {
                    File(localPath).writeText(content, charset)
                }.isSuccess
            }
        } else {
            val (store, remotePath) = try {
                resolver.resolver.resolve(path)
            } catch (e: RemotePathException) {
                return RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", e.message ?: "Invalid remote path", emptyMap())
            }
            runCatching {
                // The remote store gets the raw encoding string, which may be null, not the
                // charset resolved above.
                store.writeText(remotePath, content, encoding)
                true
            }.getOrElse { false }
        }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to success)))
    }
}
