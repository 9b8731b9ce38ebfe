/*
 * Answers a file-info request for the "path" query parameter with a JSON object of name, path,
 * type, size, modification time, permissions and symlink flag. Paths starting with "remote:" are
 * resolved to a store and a path, then described by that store's stat. Other paths are resolved
 * locally and read through java.io.File. Both branches send the same keys, with owner and group
 * always empty, and each failure ends the call early through respondWithError.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.nio.file.Files

class FileInfoHandler(private val fileService: FileService) {
    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
            val call = context
            // A missing parameter becomes an empty string, which does not start with "remote:" and
            // so goes to the local branch.
            val path = call.queryParam("path") ?: ""
            val isRemotePath = path.startsWith("remote:")

            if (isRemotePath) {
                // 远程文件信息
                val (fileStore, filePath) = try {
                    fileService.resolver.resolve(path)
                } catch (e: RemotePathException) {
                    return@invoke call.respondWithError(
                            HttpStatusCode.BadRequest,
                            "BAD_REQUEST",
                            e.message ?: "Invalid remote path",
                            emptyMap()
                    )
                }

                val fileInfo = fileStore.stat(filePath)
                // The reported path joins the base taken from the request path with the entry's
                // relative path, so the client gets a remote-prefixed path back.
                val remotePrefix = PathResolver.resolveBase(path) ?: ""
                val data = ResponseFactory.toJsonElement(mapOf(
                        "name" to fileInfo.name,
                        "path" to PathResolver.joinPath(remotePrefix, fileInfo.relativePath),
                        "isDirectory" to fileInfo.isDirectory,
                        "size" to fileInfo.size,
                        "lastModified" to fileInfo.lastModified,
                        "permissions" to fileInfo.permissions,
                        "owner" to "",
                        "group" to "",
                        "isSymlink" to fileInfo.isSymlink
                ))
                call.respond(data)
                return@invoke
            }


        // A null result means the path was rejected, answered with 400 before any file access.
        val localPath = FileService.resolveLocal(path)
        if (localPath == null) {
                return@invoke call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap())
        }

        val file = File(localPath)
        if (!file.exists()) {
                return@invoke call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "文件不存在", emptyMap())
        }

        // A failing symlink check yields false instead of failing the response.
        val data = ResponseFactory.toJsonElement(mapOf(
            "name" to file.name,
            "path" to localPath,
            "isDirectory" to file.isDirectory,
            "size" to file.length(),
            "lastModified" to file.lastModified(),
            "permissions" to FileService.permissionString(file),
            "owner" to "",
            "group" to "",
            "isSymlink" to (runCatching { Files.isSymbolicLink(file.toPath()) }.getOrDefault(false))
        ))
        call.respond(data)
    }
}
