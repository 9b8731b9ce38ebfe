/*
 * Reads source and destination from a JSON body and answers with either a JSON move result or a
 * 400 error. Remote paths go through the file service's resolver and must end up on the very same
 * storage source object. Local paths go through FileService.resolveLocal, and the MoveFileSuspend
 * block then runs under withContext. In every branch, exactly one response is sent before
 * returning.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 处理文件移动请求：带 "remote:" 前缀的路径交给远程存储，其余路径在 IO 线程上本地移动。
 */
class RemoteMoveRoute(private val resolver: FileService) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val defaultMessage = "Invalid remote path"
        val json = RequestHelpers.receiveJsonObject(call)
        // A missing field or a JSON null becomes an empty string, while a nested object or array
        // makes jsonPrimitive throw.
        val source = json["source"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val destination = json["destination"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val details = emptyMap<String, Any?>()
        // If either side has the prefix, both sides go through the remote resolver, so a plain
        // path paired with a remote one must also resolve remotely or the request is rejected.
        if (source.startsWith("remote:") || destination.startsWith("remote:")) {
            // 远程文件移动
            val resolvedSource = try {
                resolver.resolver.resolve(source)
            } catch (e: RemotePathException) {
                RequestHelpers.respondWithError(
                    call,
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    e.message ?: defaultMessage,
                    details
                )
                return
            }
            val resolvedDest = try {
                resolver.resolver.resolve(destination)
            } catch (e: RemotePathException) {
                RequestHelpers.respondWithError(
                    call,
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    e.message ?: defaultMessage,
                    details
                )
                return
            }
            // A move runs inside one store, so both paths must name the same source.
            if (resolvedSource.source !== resolvedDest.source) {
                // The check compares references, so two distinct source objects that happen to be
                // equal still count as different stores.
                RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "Source and destination are in different storage sources", details)
                return
            }
            val result = try {
                resolvedSource.source.move(resolvedSource.path, resolvedDest.path)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                mapOf("success" to false, "error" to "remote move failed")
            }
            call.respond(ResponseFactory.toJsonElement(result))
        } else {
            // 本地文件移动
            val sourcePath = FileService.resolveLocal(source)
            val destPath = FileService.resolveLocal(destination)
            // A null from resolveLocal for either path ends the request before any move is
            // attempted.
            if (sourcePath == null || destPath == null) {
                RequestHelpers.respondWithError(
                    call,
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "Invalid path",
                    details
                )
                return
            }
            // The move runs on Dispatchers.IO, and its map result is then turned into JSON just
            // like the remote result.
            val result = withContext(Dispatchers.IO, MoveFileSuspend(sourcePath, destPath, 1, null) as suspend CoroutineScope.() -> Map<*, *>)
            call.respond(ResponseFactory.toJsonElement(result))
        }
    }
}
