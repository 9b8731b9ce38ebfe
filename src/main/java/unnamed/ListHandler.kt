/*
 * Serves a media listing request, and checks video permission before it looks at the path. A
 * remote-prefixed path gets an empty listing. Any other path is resolved to a local file whose
 * related items are listed on the IO dispatcher. Both branches reply with a JSON object holding
 * the path, the scope used and the items.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 列出与指定视频文件相关的媒体项；`scope=folder` 时列出整个所在目录。
 *
 * 需要视频媒体权限；远程路径（`remote:` 前缀）不支持，返回空列表并带 `remote_unsupported`。
 */
class ListHandler(private val media: MediaAccessService) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val path = context.queryParam("path")
        val allowed = MediaAccessService.allowedTypes
        val ok = media.hasPermission(MediaType.VIDEO)
        // Because permission is checked first, a caller without video permission is refused even
        // when the path is remote or invalid.
        if (!ok) { RequestHelpers.respondWithError(context, HttpStatusCode.Forbidden, "BAD_REQUEST", "媒体权限未授权：${MediaAccessService.describeType(MediaType.VIDEO)}", emptyMap()); return }
        if (path != null && path.startsWith("remote:")) {
            // This reply still has status OK, and it reports the scope as matched whatever scope
            // parameter was sent.
            val response = ResponseFactory.toJsonElement(mapOf("path" to path, "scope" to "matched", "items" to emptyList<Any>(), "remote_unsupported" to true))
            context.respond(response)
        } else {
            val file = MediaAccessService.resolveFile(media, path)
            if (file == null) { RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "path 必须是用户存储内的真实文件", emptyMap()); return }
            val scope = context.request.queryParameters["scope"]
            // A missing scope compares unequal, so only a case-insensitive "folder" such as
            // "Folder" selects the whole directory, and any other value falls back to matched
            // items.
            val isFolder = scope.equals("folder", ignoreCase = true)
            val items = withContext(Dispatchers.IO) { media.listItems(file, media, isFolder) }

            val response = ResponseFactory.toJsonElement(mapOf("path" to file.absolutePath, "scope" to if (isFolder) "folder" else "matched", "items" to items))
            context.respond(response)
        }
    }
}
