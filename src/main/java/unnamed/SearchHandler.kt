/*
 * Serves a file-name search, and reads path, query and depth from the query string. A remote base
 * is resolved to an adapter, and its results are mapped back to full remote paths under the
 * request's base. A local base is resolved to a start directory, and searchFiles walks it on the
 * IO dispatcher. Every reply shares one JSON shape of files, query and timed_out, and timed_out is
 * false in each branch shown.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 按名称在本地目录或远程存储（`remote:` 前缀）中搜索文件。
 *
 * 查询参数：`path`（默认外部存储根目录）、`query`（不可为空）、`depth`（1..8，默认 3）。
 */
class SearchHandler(private val service: FileService) {

        suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
                val path = context.queryParam("path")
                val basePath = path ?: "/storage/emulated/0"
                val query = context.queryParam("query") ?: ""
                val depthText = context.queryParam("depth")
                // A non-numeric depth such as "abc" falls back to 3. The value is then clamped, so
                // 0 becomes 1 and 20 becomes 8.
                val intValue = depthText?.toIntOrNull() ?: 3
                val depth = intValue.coerceIn(1, 8)
                // A query made only of spaces is blank and is refused here, before any path is
                // resolved.
                if (query.isBlank()) { RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "empty query", emptyMap()); return }
                if (basePath.startsWith("remote:")) {
                        val resolved = try {
                                service.resolver.resolve(basePath)
                        } catch (uf: RemotePathException) {
                                RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", uf.message ?: "Invalid remote path", emptyMap()); return
                        }
                        val (adapter, remotePath) = resolved
                        val res = adapter.search(remotePath, query, depth)
                        // Each result's relative path is joined onto the base derived from the
                        // request path. When no base can be derived, the empty string is used and
                        // the relative path stands alone.
                        val base = PathResolver.resolveBase(basePath) ?: ""
                        val files = res.map { rangeInfo ->
                                mapOf("name" to rangeInfo.name, "path" to PathResolver.joinPath(base, rangeInfo.relativePath), "isDirectory" to rangeInfo.isDirectory)
                        }
                        val payload = mapOf("files" to files, "query" to query, "timed_out" to false)
                        val response = ResponseFactory.toJsonElement(payload)
                        context.respond(response)
                } else {
                        val localPath = FileService.resolveLocal(basePath)
                        if (localPath == null) {
                            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap()); return
                        }
                        val start = localPath
                        val f = File(start)
                        // A start location that resolves but does not exist yields an empty file
                        // list with status OK, not an error.
                        if (!f.exists()) {
                                val response = ResponseFactory.toJsonElement(mapOf("files" to emptyList<Any>(), "query" to query, "timed_out" to false))
                                context.respond(response)
                        } else {
                        // 本地搜索与响应都在 IO 线程中完成
                        withContext(Dispatchers.IO) {
                                // searchFiles fills the list in place, starting at the depth
                                // clamped above.
                                val result = ArrayList<Map<String, Any>>().also { searchFiles(f, depth, query, it) }
                                // Only the name, path and isDirectory keys are copied, and a key
                                // missing from an entry gives a null value.
                                val files = result.map { file ->
                                        mapOf("name" to file["name"], "path" to file["path"], "isDirectory" to file["isDirectory"])
                                }
                                val payload = mapOf("files" to files, "query" to query, "timed_out" to false)
                                val response = ResponseFactory.toJsonElement(payload)
                                context.respond(response)
                        }
                        }
                }
        }
}
