/*
 * Checks a media listing request and then runs the listing for one media type. The "type" query
 * parameter must parse to a MediaType, and the service must hold that type's permission; otherwise
 * the route returns 400 or 403. Paging, sort and filter parameters are then normalized and passed
 * to AudioListRoute on the IO dispatcher.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.mediaListRoute(service: MediaAccessService) {
    val call = context
    val mediaType = MediaType.fromValue(
        call.request.queryParameters["type"]
    )

    if (mediaType == null) {
        call.respondWithError(
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "type 必须是 video / audio / image",
            emptyMap()
        )
    } else if (!service.hasPermission(mediaType)) {
        val permission = MediaAccessService.permissionFor(mediaType)
        call.respondWithError(
            HttpStatusCode.Forbidden,
            "BAD_REQUEST",
            "媒体权限未授权：$permission",
            mapOf(
                "permission" to MediaAccessService.permissionFor(mediaType),
                "type" to mediaType.value
            )
        )
    } else {
        // The limit defaults to 100 when it is missing or not an integer, and is then clamped to
        // 1..500. For example, limit=0 becomes 1 and limit=1000 becomes 500.
        val limit = call.queryParam("limit")?.toIntOrNull() ?: 100
        val safeLimit = limit.coerceIn(1, 500)
        val offset = call.queryParam("offset")?.toIntOrNull() ?: 0
        // A negative offset becomes 0, and no upper bound is applied here.
        val safeOffset = if (offset < 0) 0 else offset
        val sort = call.queryParam("sort")
        val order = call.queryParam("order")?.lowercase()
        // Descending is the default. Only order=asc, in any letter case because it was lowercased
        // above, gives ascending order; a missing or other value stays descending.
        val isDescending = !(order == "asc")
        val album = service.sanitizeFilter(call.request.queryParameters["album"])
        val artist = service.sanitizeFilter(call.request.queryParameters["artist"])
        val rawPrefix = service.sanitizeFilter(call.request.queryParameters["dir"])
        // Slashes are stripped from both ends of the directory prefix, so "/Music/" and "Music"
        // both become "Music", and a null filter stays null.
        val normalizedPrefix = rawPrefix?.trim('/')
        // The listing runs on Dispatchers.IO, so its work is moved off the dispatcher that handles
        // the request.
        withContext(Dispatchers.IO) {
            AudioListRoute(
                service,
                mediaType,
                album,
                artist,
                normalizedPrefix,
                sort,
                isDescending,
                safeOffset,
                safeLimit
            )
        }
    }
}
