/*
 * Serves the cover image of an audio item by numeric id, with conditional caching. The checks run
 * in a fixed order: id parsing, then audio permission, then the If-None-Match comparison, then the
 * cover load. Each failure ends the call with an error body. The ETag check comes before loading,
 * so a client that already holds the cover gets a 304 without the IO work.
 */
package unnamed

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaCoverHandler(private val service: MediaAccessService) {
    suspend fun handle(call: PipelineContext<Unit, ApplicationCall>) {
        val ctx = call.context
        // A missing or non-numeric id becomes null, so for example "abc" gets a 400.
        val id = ctx.parameters["id"]?.toLongOrNull()
        if (id == null) {
            ctx.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "缺少 id",
                emptyMap(),
            )
            return
        }
        // Permission is checked before the ETag, so a client with a cached cover still gets 403
        // while audio permission is not granted.
        if (!service.hasPermission(MediaType.AUDIO)) {
            ctx.respondWithError(
                HttpStatusCode.Forbidden,
                "BAD_REQUEST",
                "媒体权限未授权：${MediaAccessService.permissionName(MediaType.AUDIO)}",
                emptyMap(),
            )
            return
        }
        // The tag depends only on the id and includes the quotes, so id 42 gives "media-cover-42"
        // in quotes, and a header must match exactly.
        val etag = "\"media-cover-$id\""
        // The client already holds this cover
        if (ctx.request.header(HttpHeaders.IfNoneMatch) == etag) {
            ctx.respond(HttpStatusCode.NotModified)
            return
        }
        // The cover is loaded on the IO dispatcher to keep blocking reads off the request
        // coroutine's thread.
        val cover = withContext(Dispatchers.IO) {
            service.loadCover(id)
        }
        if (cover == null) {
            ctx.respondWithError(
                HttpStatusCode.NotFound,
                "BAD_REQUEST",
                "没有封面",
                emptyMap(),
            )
            return
        }
        ctx.response.header(HttpHeaders.ETag, etag)
        // 86400 seconds is one day, and "private" keeps shared caches from storing the image.
        ctx.response.header(HttpHeaders.CacheControl, "private, max-age=86400")
        ctx.respondBytes(cover.bytes, cover.contentType)
    }
}
