package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.JsonElement
import java.io.File
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/*
 * The file routes' name search and text preview.
 */

suspend fun searchFiles(
    root: File,
    maxDepth: Int,
    query: String,
    results: ArrayList<Map<String, Any>>
): Boolean {
    try {
        for (file in root.walk(FileWalkDirection.TOP_DOWN).maxDepth(maxDepth)) {
            coroutineContext.ensureActive()
            if (file != root) {
                if (!file.name.contains(query, ignoreCase = true)) {
                    continue
                }
                results.add(
                    mapOf(
                        "name" to file.name,
                        "path" to file.absolutePath,
                        "isDirectory" to file.isDirectory
                    )
                )
                if (results.size >= 50) {
                    break
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Unreadable entries end the search with whatever was found so far
    }
    return true
}

suspend fun respondFilePreview(
    path: String,
    pipeline: PipelineContext<Unit, ApplicationCall>,
    charset: Charset
) {
    val call = pipeline.context
    val file = File(path)
    if (!file.isFile) {
        call.respond(buildPreview("[\u4e0d\u662f\u6587\u4ef6\u6216\u4e0d\u5b58\u5728]", 0L, true, reason = "not_file"))
        return
    }
    val length = file.length()
    if (length > 524288L) {
        call.respond(
            buildPreview(
                "[\u6587\u4ef6\u8fc7\u5927: " + length +
                    " bytes\uff0c\u8d85\u8fc7 512KB \u9650\u5236\uff0c\u4e0d\u652f\u6301\u5728\u7ebf\u67e5\u770b]",
                length,
                true,
                reason = "too_large"
            )
        )
        return
    }
    val bytes = file.readBytes()
    // A zero byte in the first 4 KB marks the file as binary
    if (bytes.take(4096).any { it == 0.toByte() }) {
        call.respond(
            buildPreview(
                "[\u4e8c\u8fdb\u5236\u6587\u4ef6\uff0c\u4e0d\u652f\u6301\u5728\u7ebf\u67e5\u770b]",
                length,
                true,
                reason = "binary"
            )
        )
        return
    }
    val text = String(bytes, charset)
    val hasReplacementChars = charset == Charsets.UTF_8 && text.contains('\ufffd')
    val encoding = charset.name().lowercase(Locale.ROOT)
    call.respond(buildPreview(text, length, false, encoding, hasReplacementChars = hasReplacementChars))
}

fun buildPreview(
  content: String,
  size: Long,
  truncated: Boolean,
  encoding: String? = "utf-8",
  reason: String? = null,
  hasReplacementChars: Boolean = false,
): JsonElement {
  return ResponseFactory.toJsonElement(
    mapOf(
      "content" to content,
      "encoding" to encoding,
      "size" to size,
      "truncated" to truncated,
      "reason" to reason,
      "encoding_suspect" to hasReplacementChars,
    )
  )
}
