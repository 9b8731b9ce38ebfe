/*
 * Reports whether a path exists, reading it from the JSON body's "path" field. It checks a remote
 * store for "remote:" paths and the local filesystem otherwise. The answer is sent as {"success":
 * exists}, so "success" carries the existence flag rather than request success.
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

class PathExistsHandler(private val fileService: FileService) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        val body = call.receiveJsonObject()
        // A missing or null field becomes an empty string, which takes the local branch.
        val path = body["path"]?.jsonPrimitive?.contentOrNull ?: ""
        val exists = if (path.startsWith("remote:")) {
            val (client, key) = try {
                fileService.resolver.resolve(path)
            } catch (e: RemotePathException) {
                return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", e.message ?: "Invalid remote path")
            }
            // Any exception from the remote check counts as "does not exist" instead of failing
            // the request.
            runCatching { client.exists(key) }.getOrDefault(false)
        } else {
            val localPath = FileService.resolveLocal(path)
                ?: return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path")
            // The disk check runs on the IO dispatcher so the blocking call stays off the
            // request's thread.
            withContext(Dispatchers.IO) { File(localPath).exists() }
        }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to exists)))
    }
}
