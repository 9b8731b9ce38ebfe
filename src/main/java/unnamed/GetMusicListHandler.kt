/*
 * Builds a grouped audio listing for one HTTP request. It checks the type query parameter, then
 * the by parameter, then media permission, answering 400 or 403 through respondWithError and
 * returning at the first failure. Only when all three pass does it group audio on the IO
 * dispatcher and send the result.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getMusicListHandler(service: MediaAccessService, pc: PipelineContext<Unit, ApplicationCall>) {
    val call = pc.call
    val typeStr = call.request.queryParameters["type"]
    val type = MediaType.fromValue(typeStr)
    val isAudio = type == MediaType.AUDIO
    if (!isAudio) {
        val reason = "分组仅支持音频：type 必须是 audio"
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", reason, emptyMap())
        return
    }
    val byStr = call.request.queryParameters["by"]
    // A missing by, or one matching no GroupBy value (for example by=genre), leaves by null and
    // takes the 400 branch below.
    val by = GroupBy.entries.firstOrNull { it.value == byStr }
    if (by == null) {
        call.respondWithError(
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "by 必须是 album / artist / folder",
            emptyMap()
        )
        return
    }
    val authorized = service.hasPermission(type)
    if (!authorized) {
        call.respondWithError(
            HttpStatusCode.Forbidden,
            "BAD_REQUEST",
            "媒体权限未授权：${MediaAccessService.permissionFor(type)}",
            mapOf(
                "permission" to MediaAccessService.permissionFor(
                    type
                ), "type" to type.value
            )
        )
        return
    }
    // groupAudio runs on Dispatchers.IO so that its work stays off the calling coroutine's
    // dispatcher.
    val grouped: MediaGroups = withContext(Dispatchers.IO) {
        service.groupAudio(by)
    }
    call.respond(grouped)
}
