/*
 * Serves a JPEG thumbnail for one media item, chosen by the type and id query parameters. It
 * checks the type, then the id, then media permission, and stops with an error reply at the first
 * failure. A non-empty cached file is sent as is, with an ETag based on its modification time.
 * Otherwise a thumbnail is loaded at a clamped size, with an ETag based on that size. On both
 * paths, a matching If-None-Match gets 304, and the reply may be cached privately for a day.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.header
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.thumbnailRoute(mediaService: MediaAccessService) {
    val typeParam = call.request.queryParameters["type"]
    // A null result ends the request with 400 before any other check runs.
    val mediaType = MediaType.parse(typeParam)
    val noDetails = emptyMap<String, Any>()
    if (mediaType == null) {
        RequestHelpers.respondWithError(
            call,
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "type 必须是 video / audio / image",
            noDetails
        )
        return
    }
    val typeKey = mediaType.key
    // A missing or non-numeric id, such as id=abc, becomes null and gets a 400 reply.
    val id = call.queryParam("id")?.toLongOrNull()
    if (id == null) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "缺少 id", noDetails)
        return
    }
    val permitted = mediaService.hasPermission(mediaType)
    if (!permitted) {
        RequestHelpers.respondWithError(
            call,
            HttpStatusCode.Forbidden,
            "BAD_REQUEST",
            "媒体权限未授权：${MediaAccessService.permissionName(mediaType)}",
            noDetails
        )
        return
    }
    val cached = mediaService.cachedThumbnailFile(mediaType, id)

    // A cached thumbnail's ETag is versioned by the file's modification time.
    if (cached.isFile && cached.length() > 0) {
        val expected = cached.lastModified()
        // With id 42 and modification time 5000, the tag ends in -42-c5000. The c keeps it apart
        // from the size-based tags below, so replacing the cached file changes the tag.
        val eTag = "\"media-$typeKey-$id-c$expected\""
        val requestValue = call.request.header(HttpHeaders.IfNoneMatch)
        if (requestValue == eTag) {
            call.respond(HttpStatusCode.NotModified)
            return
        }

        call.response.header(HttpHeaders.ETag, eTag)
        call.response.header("X-Thumb-Source", "cache")
        call.response.header(HttpHeaders.CacheControl, "private, max-age=86400")
        val bytes = withContext(Dispatchers.IO) { cached.readBytes() }

        call.respondBytes(bytes, ContentType.Image.JPEG)
        return
    }

    // A missing size falls back to 256, then the value is clamped: 50 becomes 96 and 4000 becomes
    // 1024.
    val size = (call.queryParam("size")?.toIntOrNull() ?: 256).coerceIn(96, 1024)
    val eTag = "\"media-$typeKey-$id-$size\""
    // This tag depends only on type, id and size, so a repeat request gets 304 without loading
    // anything.
    if (call.request.header(HttpHeaders.IfNoneMatch) == eTag) {
        call.respond(HttpStatusCode.NotModified)
        return
    }

    val result = withContext(Dispatchers.IO) {
        mediaService.loadThumbnail(mediaType, id, size)
    }

    val bytePayload = result.bytes
    val source = result.reason
    val payload = result.source
    // Null or empty bytes give 404, with the reason in the message and the details. A blank reason
    // is replaced by fallback text in the message only.
    if (bytePayload == null || bytePayload.isEmpty()) {
        RequestHelpers.respondWithError(
            call,
            HttpStatusCode.NotFound,
            "BAD_REQUEST",
            "缩略图不可用: ${if (source.isBlank()) "未知原因" else source}",
            mapOf(
                "type" to mediaType.key,
                "id" to id,
                "reason" to source
            )
        )
        return
    }

    call.response.header(HttpHeaders.ETag, eTag)
    // This header carries the loader's source value, where the cached path sends the literal
    // cache.
    call.response.header("X-Thumb-Source", payload)
    call.response.header(HttpHeaders.CacheControl, "private, max-age=86400")

    call.respondBytes(bytePayload, ContentType.Image.JPEG)
}
