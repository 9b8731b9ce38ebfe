/*
 * Handles a Ktor request that asks to stream a local file. The JSON body's "path" field is
 * resolved through FileService.resolveLocal and checked to be a regular file. A ticket is then
 * issued from the token store, and the response returns it with a stream URL, expiry in seconds,
 * size and MIME type.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

import java.io.File
import java.net.URLEncoder

class MediaStreamHandler(private val fileRouter: FileService) {

  /**
   * Issues a stream ticket for the file named by the "path" field of the request body.
   */
  suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>) {

    val tokenStore = fileRouter.tokenStore

    val payload = pipelineContext.context.receiveJsonObject()
    val pathElement = payload["path"]
    // A missing or JSON-null path becomes "", which resolveLocal decides on.
    val pathString = if (pathElement != null) {
      val primitive = pathElement.jsonPrimitive
      (if (primitive is JsonNull) null else primitive.content) ?: ""
    } else {
      ""
    }
    val path = FileService.resolveLocal(pathString)
    val details = emptyMap<String, Any?>()
    // A null resolution answers 400. A path that is missing or is a directory answers 404.
    if (path == null) {
      pipelineContext.context.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", details)
      return
    }

    val file = File(path)
    if (!file.isFile) {
      pipelineContext.context.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "文件不存在", details)
      return
    }

    val ticket = tokenStore.issueToken(path)
    // The ticket is URL-encoded so characters reserved in query strings survive.
    val url = "/media/stream?ticket=${URLEncoder.encode(ticket, "UTF-8")}"
    val mimeTypes = MimeTypes
    pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf(
      "ticket" to ticket,
      "url" to url,
      "expires_in" to tokenStore.ttlMillis / 1000L,
      "size" to file.length(),
      "mime" to mimeTypes.forFileName(file.name)
    )))
  }
}
