/*
 * Zips a list of source paths into one archive. It reads `paths` and an optional `destination`
 * from the JSON body, checks each path with FileService.resolveLocal, and picks or derives the
 * output file. The destination must then pass storage, existence and self-overwrite checks; any
 * failure answers 400 and stops. Only then does ZipCreateTask run, and its Boolean result decides
 * between a 500 and a reply with the archive's path and size.
 */
package unnamed

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.JsonNull
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArchiveCreateRoute(private val owner: FileService) {

  suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
    val call = context.context
    val body = RequestHelpers.receiveJsonObject(call)
    // JSON nulls and blank strings are dropped, and a missing key gives an empty list, so a body
    // like ["", null] is rejected as having no sources.
    val paths = body["paths"]
      ?.let { it.jsonArray.mapNotNull { item ->
        val primitive = item.jsonPrimitive
        if (primitive is JsonNull) null else primitive.content
      } }
      ?.filter { !it.isNullOrBlank() }
      .orEmpty()
    val destination = body["destination"]?.let {
      val primitive = it.jsonPrimitive
      if (primitive is JsonNull) null else primitive.content
    }

    if (paths.isEmpty()) {
      RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "缺少源文件", emptyMap())
      return
    }

    // resolveLocal yields null for a rejected path. Comparing sizes makes one bad entry fail the
    // whole request instead of zipping the rest.
    val sanitized = paths.mapNotNull { FileService.resolveLocal(it) }
    if (sanitized.size != paths.size) {
      RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "存在非法路径", emptyMap())
      return
    }

    val destinationFile = if (!destination.isNullOrBlank()) {
      val resolved = FileService.resolveLocal(destination)
      if (resolved == null) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid destination", emptyMap())
        return
      }
      File(resolved)
    } else {
      // Default archive sits next to the first source and is named after it
      val first = File(sanitized.first())
      val parent = first.parentFile ?: File("/storage/emulated/0")
      val name = FileNameUtils.baseName(first).ifBlank { "archive" }
      File(parent, "$name.zip")
    }

    // Passing the canonical path resolves `..` segments and links before the storage check.
    if (!owner.isWithinStorage(destinationFile.canonicalPath)) {
      RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "目标路径不在用户存储范围内", emptyMap())
      return
    }

    // An existing file is never overwritten, including an earlier archive with the same default
    // name.
    if (destinationFile.exists()) {
      RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "目标文件已存在", emptyMap())
      return
    }

    // Refuse to write the archive over one of its own sources
    val destinationCanonical = destinationFile.canonicalPath
    sanitized.forEach { sourcePath ->
      val sourceCanonical = File(sourcePath).canonicalPath
      if (sourceCanonical == destinationCanonical) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "不能把压缩包压到自身", emptyMap())
        // forEach is inline, so this return leaves invoke itself rather than only the lambda.
        return
      }
    }

    // Zipping blocks on file I/O, so it runs on Dispatchers.IO; the cast lets the task object
    // serve as the coroutine block.
    val result = withContext(Dispatchers.IO, ZipCreateTask(destinationFile, sanitized, null) as suspend CoroutineScope.() -> Boolean)

    if (!result) {
      RequestHelpers.respondWithError(call, HttpStatusCode.InternalServerError, "INTERNAL_ERROR", "压缩失败", emptyMap())
      return
    }

    // length() is read after the task has finished, so size reflects the written archive.
    call.respond(
      ResponseFactory.toJsonElement(
        mapOf(
          "success" to true,
          "path" to destinationFile.absolutePath,
          "size" to destinationFile.length()
        )
      )
    )
  }
}
