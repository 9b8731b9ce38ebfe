package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.response.header
import io.ktor.server.response.respondOutputStream
import java.io.File
import java.util.concurrent.CancellationException

/**
 * 功能：提供文件流式下载/播放能力，支持本地路径与远程存储。
 *
 * 核心职责：
 * - 解析/校验 `path` 参数，并按 `remote:` 前缀区分本地文件与远程对象。
 * - 解析 HTTP Range，支持部分内容（206）与连续流拷贝。
 * - 生成 Content-Type/Content-Disposition/Accept-Ranges 等响应头。
 *
 * 边界：
 * - 本地文件必须是真实存在的普通文件；路径解析失败或文件不存在需直接返回错误。
 * - 远程读取需通过 [FileService.resolver] 解析并由对应存储后端提供数据流；解析失败时返回 400。
 */
class FileStreamHandler(
    private val fileResolver: FileService
) {
    // 执行流程：解析 path -> 区分本地/远程读取源 -> 解析 Range -> 设置 Header -> 输出流。
    suspend fun invoke(context: ApplicationCall, rawPath: String = context.queryParam("path").orEmpty()) {
        // Only paths with the "remote:" prefix go through the resolver. Everything else is treated
        // as a local path.
        val isRemote = rawPath.startsWith("remote:")

        if (!isRemote) {
            // A null result means the path was rejected, which returns 400. A missing file returns
            // 404 below.
            val resolvedPath = FileService.resolveLocal(rawPath)
            if (resolvedPath == null) {
                context.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "Invalid path",
                    emptyMap()
                )
                return
            }

            val file = File(resolvedPath)
            if (!file.isFile) {
                context.respondWithError(
                    HttpStatusCode.NotFound,
                    "NOT_FOUND",
                    "文件不存在",
                    emptyMap()
                )
                return
            }

            // Local files are handed whole to respondFile. The Range parsing below applies only to
            // remote sources.
            fileResolver.respondFile(context, file)
            return
        }

        val handle = try {
            fileResolver.resolver.resolve(rawPath)
        } catch (ex: RemotePathException) {
            context.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                ex.message ?: "Invalid remote path",
                emptyMap()
            )
            return
        }

        val source = handle.source
        val sourcePath = handle.path
        val fileName = sourcePath.substringAfterLast('/')
        val contentType = MimeTypes.forFileName(fileName).ifBlank { "application/octet-stream" }
        // A failed length lookup becomes -1, which turns off Content-Length and seeking.
        // Cancellation is rethrown so the coroutine can still stop.
        val totalLength = try {
            source.stat(sourcePath).size
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            -1L
        }

        val rawRange = context.request.header(HttpHeaders.Range)
        var rangeStart: Long? = null
        if (rawRange != null) {
            val datePart = rawRange.trim()
            // Only the single "bytes=N-" form gives a start. Suffix ranges such as "-500" (dash at
            // 0), lists with commas and any end value are ignored, and the full body is sent.
            if (datePart.startsWith("bytes=", ignoreCase = true)) {
                // Only the all-lowercase or all-uppercase prefix is stripped. Other casings leave
                // text that does not parse, so the full body is sent.
                val profile = datePart.removePrefix("bytes=").removePrefix("BYTES=").trim()
                if (!profile.contains(',')) {
                    val dash = profile.indexOf('-')
                    if (dash > 0) {
                        val start = profile.substring(0, dash).trim().toLongOrNull()
                        if (start != null && start >= 0L) rangeStart = start
                    }
                }
            }
        }

        val response = context.response
        // A start of 0, an unknown length, or a start at or past the end all fall back to a full
        // 200 response.
        val isSeek = rangeStart != null && rangeStart > 0L && totalLength > 0L && rangeStart < totalLength
        response.header(HttpHeaders.AcceptRanges, "bytes")
        response.header(HttpHeaders.ContentDisposition, contentDisposition("inline", fileName))

        if (!isSeek) {
            val input = source.openRead(path = sourcePath, offset = 0L)
            // If the length is unknown, the body streams without Content-Length.
            val contentLength = if (totalLength > 0L) totalLength else null

            context.respondOutputStream(ContentType.parse(contentType), contentLength = contentLength) {
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    write(buffer, 0, read)
                }
                flush()
            }
            return
        }

        // For example, a length of 1000 and a start of 200 give "bytes 200-999/1000" with
        // Content-Length 800.
        val start = rangeStart ?: 0L
        val input = source.openRead(path = sourcePath, offset = start)
        val end = totalLength - 1L
        response.header(HttpHeaders.ContentRange, "bytes $start-$end/$totalLength")

        context.respondOutputStream(ContentType.parse(contentType), HttpStatusCode.PartialContent, totalLength - start) {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                write(buffer, 0, read)
            }
            flush()
        }
    }
}
