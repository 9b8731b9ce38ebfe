/*
 * Reads a media type from the query string and a dirs string array from the JSON body. It
 * normalizes and validates the directories, then stores them as a JSON array string under a
 * preference key for that type. Every rejection answers 400 and leaves the stored value unchanged,
 * and a success echoes the type and the cleaned list.
 */
package unnamed

import androidx.core.content.edit
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * Updates the media scan directories of one media type.
 */
class ScanDirsRoute(private val owner: MediaAccessService) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val type = call.request.queryParameters["type"]

        val mediaType = MediaType.fromValue(type)
        if (mediaType == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "type 必须是 video / audio / image", emptyMap())
            return
        }

        val body = RequestHelpers.receiveJsonObject(call)
        // The whole array is refused if any element is not a primitive, and JSON nulls are then
        // dropped by mapNotNull.
        val dirs = (body["dirs"] as? JsonArray)?.takeIf { arr -> arr.all { it is JsonPrimitive } }
            ?.mapNotNull { it.jsonPrimitive.contentOrNull }
            ?: run {
                RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "缺少 dirs 数组", emptyMap())
                return
            }
        // Trims spaces, then slashes, then drops blanks and duplicates in first-seen order, so ['
        // /DCIM/ ', 'DCIM', '/'] becomes ['DCIM'].
        val cleaned = dirs.map { it.trim().trim('/') }.filter { it.isNotBlank() }.toSet().toList()

        val invalid = cleaned.filter { dir ->
            val canonical = runCatching { File(dir).canonicalPath }.getOrNull()
            // A dir is invalid if canonicalPath throws, if isWithinStorage rejects it, or if it
            // contains '..' anywhere, even inside a name.
            canonical == null || !MediaAccessService.isWithinStorage(canonical) || dir.contains("..")
        }
        if (invalid.isNotEmpty()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "目录不在用户存储范围内: ${invalid.joinToString()}", emptyMap())
            return
        }
        // The limit of 16 applies to the deduplicated list and is checked only after path
        // validation.
        if (cleaned.size > 16) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "扫描目录最多 16 个", emptyMap())
            return
        }

        // There is one key per type value, so value video gives media_scan_dirs_video, and an
        // empty list is stored as [].
        val key = "media_scan_dirs_${mediaType.value}"
        owner.config.prefs.edit {
            putString(key, buildJsonArray { cleaned.forEach { add(JsonPrimitive(it)) } }.toString())
        }
        AppLog.info("MediaRoutes", "媒体扫描目录已更新(${mediaType.value}): ${cleaned.size} 个")
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "type" to mediaType.value, "dirs" to cleaned)))
    }
}
