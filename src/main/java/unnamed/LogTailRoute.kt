/*
 * Returns the end of a log file as plain text. The class is itself a suspend handler, so it can be
 * passed to a route directly. The name must pass the log name validator, and a missing, rejected
 * or unreadable file gives a 404 JSON error.
 */
package unnamed

import android.util.Log
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.io.RandomAccessFile

class LogTailRoute : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

  override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) = handle(ctx)

  suspend fun handle(ctx: PipelineContext<*, ApplicationCall>) {
    val call = ctx.call
    // Joins all values of the name parameter with slashes, so a name like a/b reaches validation
    // as a single string.
    val name = call.parameters.getAll("name")?.joinToString("/") ?: ""
    val rawBytes = call.queryParam("max_bytes")?.toIntOrNull()
    // For example, max_bytes=100 is raised to 1024, and an absent or non-numeric value falls back
    // to 262144.
    val maxBytes = rawBytes?.coerceIn(1024, 2097152) ?: 262144
    val content = readLogTail(name, maxBytes)
    if (content == null) {
      call.respond(HttpStatusCode.NotFound, ResponseFactory.toJsonElement(mapOf("error" to "log file not found: $name")))
    } else {
      call.respondText(content, ContentType.Text.Plain)
    }
  }

  private fun readLogTail(name: String, maxBytes: Int): String? {
    val dir = AppLog.logDir
    if (dir == null || !AppLog.nameValidator.isValid(name)) return null
    val file = File(dir, name)
    if (!file.isFile) return null
    return try {
      RandomAccessFile(file, "r").use { raf ->
        val length = raf.length()
        // A 500-byte file read with maxBytes 1024 gives a negative start, which is clamped to 0 so
        // the whole file is read.
        var start = length - maxBytes
        if (start < 0L) start = 0L
        raf.seek(start)
        val bytes = ByteArray((length - start).toInt())
        raf.readFully(bytes)
        val text = String(bytes, Charsets.UTF_8)
        // When reading starts mid-file, drop the partial first line
        if (start > 0L) text.substringAfter('\n', text) else text
      }
    } catch (e: Exception) {
      Log.e("UFI-AXIS-Core/Logger", "readLogTail failed: " + e.message)
      null
    }
  }
}
