package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.io.File

class FileListingHandler(
    private val source: FileRepository,
    private val mediaType: MediaType2,
    private val label: String,
    private val recursive: Boolean,
    private val roots: List<String>,
    private val directory: File,
    private val pipelineContext: PipelineContext<*, *>,
    private val path: String,
) {
    suspend fun fileListing() {
        val context = this.pipelineContext
        val call = context.context as ApplicationCall
        val q = this.source
        val token = this.mediaType
        val allFiles = q.queryMedia(token)
        // The trailing slash keeps a sibling such as "/a/bc" from matching "/a/b".
        val pathPrefix = this.path + "/"
        // Only direct children of the current folder
        val files = allFiles.filter { f ->
            val p = f["path"] as? String ?: return@filter false
            if (!p.startsWith(pathPrefix)) return@filter false
            // A path still containing a slash after the prefix lies in a subfolder and is left
            // out.
            !p.replaceFirst(pathPrefix, "").contains('/')
        }
        // At most 500 items and 200 folders are returned.
        val items = FileRepository.buildItems(q, files, this.label, this.recursive).take(500)
        val folders = runCatching { this.directory.listFiles() }.getOrNull().orEmpty()
            .filter { it.isDirectory && !it.name.startsWith(".") }
            .sortedWith(ApprovalComparator(24)).take(200)
        val folderList = folders.mapNotNull { dir ->
            val dirPath = dir.absolutePath.trimEnd('/') + "/"
            val matched = allFiles.filter { (it["path"] as? String)?.startsWith(dirPath) == true }
            // Folders with no media at any depth below them are dropped. The cover is the newest
            // file, and a missing date counts as 0.
            if (matched.isEmpty()) return@mapNotNull null
            val newest = matched.maxByOrNull { it["date_modified"] as? Long ?: 0L }
            mapOf(
                "name" to dir.name,
                "path" to dirPath.trimEnd('/'),
                "count" to matched.size,
                "cover_id" to newest?.get("id") as? Long,
                "date_modified" to dir.lastModified(),
            )
        }
        // No parent when the current path is one of the roots
        val parentPath = if (this.roots.isNotEmpty() && this.roots.any { r ->
                val canonical = runCatching { File(r).canonicalPath }.getOrNull() ?: r
                // Roots are compared by canonical path, falling back to the raw string when that
                // fails.
                canonical == this.path
            }
        ) null else this.directory.parentFile?.absolutePath
        val payload = mapOf(
            "type" to token.typeName,
            "path" to this.path,
            "parent" to parentPath,
            "roots" to this.roots,
            "folders" to folderList,
            "items" to items,
        )
        val merged = ResponseFactory.toJsonElement(payload)
        call.respond(merged)
    }
}

/** GET /api/media/browse?type=&path=: one folder (default: the first of the type's folders) with its media and sub-folders. */
suspend fun PipelineContext<Unit, ApplicationCall>.browseMedia(service: FileRepository) {
    val type = MediaType.fromValue(call.queryParam("type"))
        ?: return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "type 必须是 video / audio / image")
    if (!service.hasPermission(type)) {
        return call.respondWithError(HttpStatusCode.Forbidden, "BAD_REQUEST", "媒体权限未授权：${MediaAccessService.permissionName(type)}")
    }
    val roots = service.fetchDefaultDirs(type)
    val directory = (call.queryParam("path") ?: roots.firstOrNull())?.let { File(it).canonicalFile }
        ?.takeIf { it.isDirectory && MediaAccessService.isValidPath(it.path) }
        ?: return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "path 必须是用户存储内的目录")
    FileListingHandler(service, type, type.value, false, roots, directory, this, directory.path).fileListing()
}
