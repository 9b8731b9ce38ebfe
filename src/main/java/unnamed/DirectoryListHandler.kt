/*
 * Lists a directory from a remote store when the path starts with "remote:", and from local
 * storage otherwise. Remote paths go through the file service's resolver to a client and key. The
 * listing's relative paths are then prefixed again with the remote root, so each returned path can
 * be sent back in a new request. Local paths are normalised by FileService.resolveLocal before any
 * disk access, and listing runs on the IO dispatcher. Both branches respond with files, path and
 * parent fields.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DirectoryListHandler(private val fileService: FileService) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        // With no path query parameter, the shared storage root is listed.
        val rawPath = call.queryParam("path") ?: "/storage/emulated/0"
        if (rawPath.startsWith("remote:")) {
            val (client, key) = try {
                fileService.resolver.resolve(rawPath)
            } catch (e: RemotePathException) {
                // A resolver error becomes a 400 carrying the exception text, or a generic message
                // when the exception has none.
                return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", e.message ?: "Invalid remote path")
            }
            val listing = client.list(key)
            // remoteRoot turns client-relative keys back into full remote paths. An empty string
            // is used when no base is found.
            val remoteRoot = PathResolver.resolveBase(rawPath) ?: ""
            val files = listing.items.map { item ->
                mapOf(
                    "name" to item.name,
                    "path" to PathResolver.joinPath(remoteRoot, item.relativePath),
                    "isDirectory" to item.isDirectory,
                    "size" to item.size,
                    "lastModified" to item.lastModified,
                    "permissions" to item.permissions,
                    "isSymlink" to item.isSymlink,
                    "source" to item.source
                )
            }
            // Parent example: listing.path "a/b/" trims to "a/b", whose parent key is "a". For "a"
            // the part before the last slash is empty and becomes "/". A blank or "/" path has no
            // parent, so null is sent.
            val remoteParent = if (listing.path.trimEnd('/').isNotBlank() && listing.path.trimEnd('/') != "/") {
                val current = listing.path.trimEnd('/')
                val parentKey = current.substringBeforeLast('/', "")
                PathResolver.joinPath(remoteRoot, parentKey.ifBlank { "/" })
            } else null
            call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "files" to files,
                        "path" to PathResolver.joinPath(remoteRoot, listing.path),
                        "parent" to remoteParent,
                        "truncated" to listing.truncated
                    )
                )
            )
            return
        }

        val localPath = FileService.resolveLocal(rawPath)
            ?: return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path")
        val dir = File(localPath)
        // A missing path or a plain file is not an HTTP error. It answers 200 with an empty list,
        // the path, its parent and an error message.
        if (!dir.exists() || !dir.isDirectory) {
            val normalizedPath = localPath
            return call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "files" to emptyList<Any>(),
                        "path" to normalizedPath,
                        "parent" to fileService.parentOf(normalizedPath),
                        "error" to "目录不存在"
                    )
                )
            )
        }
        withContext(Dispatchers.IO) {
            // listFiles returns null when the directory can't be read, which yields an empty list.
            // Entries are ordered folders first, then by lowercase name, and folders report size
            // 0.
            val fileInfos = dir.listFiles()
                ?.sortedWith(compareByDescending<File> { it.isDirectory }.thenBy { it.name.lowercase() })
                ?.map { f ->
                    mapOf(
                        "name" to f.name,
                        "path" to FileService.resolveLocal("${dir.absolutePath}/${f.name}")!!,
                        "isDirectory" to f.isDirectory,
                        "size" to if (f.isDirectory) 0L else f.length(),
                        "lastModified" to f.lastModified(),
                        "permissions" to FileService.permissionString(f),
                        "isSymlink" to (f.canonicalPath != f.absolutePath),
                        "source" to "local"
                    )
                } ?: emptyList()
            val sanitizedPath = FileService.resolveLocal(localPath)!!
            // The parent is null at the filesystem root, where parentFile is null. Otherwise it
            // passes through resolveLocal like the other paths.
            call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "files" to fileInfos,
                        "path" to sanitizedPath,
                        "parent" to dir.parentFile?.absolutePath?.let(FileService::resolveLocal)
                    )
                )
            )
        }
    }
}
