/*
 * Serves a subtitle file from user storage as text, after checks that return early in order: video
 * media access, a path that resolves to a real user file, an extension with a known MIME type, and
 * a size within bounds. The file is read on the IO dispatcher, and a null result becomes a 500
 * error. The reply is cached privately and always labelled UTF-8.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.withCharset
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubtitleServeRoute(private val mediaService: MediaAccessService) {
    suspend fun handle(pipelineContext: PipelineContext<Unit, ApplicationCall>): Unit = with(pipelineContext) {
        if (!mediaService.hasAccess(MediaType2.VIDEO)) {
            return RequestHelpers.respondWithError(call, HttpStatusCode.Forbidden, "BAD_REQUEST", "媒体权限未授权：" + MediaAccessService.permissionName(MediaType2.VIDEO), emptyMap())
        }
        val target = MediaAccessService.resolveUserFile(mediaService, call.request.queryParameters["path"]) ?: run {
            return RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "path 必须是用户存储内的真实文件", emptyMap())
        }
        // Takes the text after the last dot, lowercased, so "movie.SRT" gives "srt"; a name with
        // no dot gives "", which only passes if the MIME map has that key.
        val ext = target.name.substringAfterLast('.', "").lowercase()
        val mime = MediaAccessService.mimeTypes[ext] ?: return RequestHelpers.respondWithError(call, HttpStatusCode.UnsupportedMediaType, "BAD_REQUEST", "不支持的字幕格式：.$ext", emptyMap())
        // The range is 1 to 8,388,608 bytes (8 × 1024 × 1024), so empty files are rejected as well
        // as oversized ones.
        if (target.length() !in 1L..8 * 1024 * 1024) {
            return RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "字幕文件大小异常（" + target.length() + " 字节，上限 8MB）", emptyMap())
        }
        val text = withContext(Dispatchers.IO) {
            MediaAccessService.readSubtitleText(mediaService, target)
        } ?: run {
            return RequestHelpers.respondWithError(call, HttpStatusCode.InternalServerError, "INTERNAL_ERROR", "字幕读取失败", emptyMap())
        }
        // 86400 seconds is one day; "private" keeps shared caches from storing the reply.
        call.response.header(HttpHeaders.CacheControl, "private, max-age=86400")
        call.respondText(text, ContentType.parse(mime).withCharset(Charsets.UTF_8))
    }
}
