/*
 * Answers with one page of media items as JSON. It loads every item of the given type and keeps
 * those under a scan directory; for audio it also applies the album, artist, directory and
 * exclusion filters. It then counts, sorts, slices and responds with paging metadata.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.AudioListRoute(
    repository: MediaAccessService,
    mediaType: MediaType,
    album: String?,
    artist: String?,
    directory: String?,
    sortKey: String?,
    recursive: Boolean,
    offset: Int,
    limit: Int,
) {
    val allItems = repository.loadItems(mediaType)
    val excludedPaths = if (mediaType == MediaType.AUDIO) repository.exclusions.paths ?: emptySet() else emptySet()
    val scanDirs = repository.scanDirs(mediaType)
    val filtered = allItems.filter { m ->
        val path = m["path"] as? String ?: return@filter false
        if (path.isBlank()) return@filter false

        // Scan-dir boundary check
        if (scanDirs.isNotEmpty()) {
            // Appending "/" keeps a scan dir "/music" from admitting "/music2/a.mp3".
            if (!(scanDirs.any { dir ->
                    path.startsWith(dir + "/")
                })) {
                return@filter false
            }
        }

        if (mediaType == MediaType.AUDIO) {
            if (album != null && (m["album"] as? String) != album) return@filter false
            if (artist != null && (m["artist"] as? String) != artist) return@filter false
            if (directory != null) {
                val relPath = path.removePrefix("$directory/")
                // Only direct children pass: with directory "/a", "/a/b/c.mp3" leaves "b/c.mp3"
                // and is dropped, while "/x.mp3" is unchanged and is dropped.
                if (relPath == path || relPath.contains('/')) return@filter false
            }
            if (excludedPaths.isNotEmpty() && path in excludedPaths) return@filter false
        }
        true
    }
    // Counted before paging, so total reflects all matches.
    val total = filtered.size
    val sorted = repository.sortItems(filtered, sortKey, recursive)
    // An offset past the end yields an empty page.
    val paged = sorted.drop(offset).take(limit)
    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "type" to mediaType.value,
                "items" to paged,
                "total" to total,
                "limit" to limit,
                "offset" to offset,
                "scan_dirs" to repository.scanDirs(mediaType),
            )
        )
    )
}
