package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.response.header
import io.ktor.server.response.respondOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.os.Environment
import com.garmevel.api.websocket.WebSocketManager
import java.io.File

/**
 * The service behind the /api/files routes; the group's handlers take it. [resolver] turns
 * `remote:` paths into the storage source that holds them; [context] reaches MediaStore, [cache]
 * and [webSockets] hear of changed files.
 */
class FileService(
    @JvmField val context: Context? = null,
    val cache: ResponseCache? = null,
    val webSockets: WebSocketManager? = null,
    val resolver: RemotePathResolver,
) {

    /** Stream tickets: MediaStreamHandler issues them, GET /media/stream takes them. */
    val tokenStore = TokenStore(0)

    /** GET /media/stream?ticket=…: streams the file the ticket was issued for. */
    suspend fun streamMedia(call: ApplicationCall) {
        val path = tokenStore.resolveToken(call.queryParam("ticket").orEmpty())
        if (path == null) {
            call.respondWithError(HttpStatusCode.Forbidden, "FORBIDDEN", "Invalid or expired ticket")
            return
        }
        FileStreamHandler(this).invoke(call, path)
    }

    /**
     * Sends a local file. A single range "bytes=start-end" or "bytes=start-" that starts inside the
     * file gets 206 with that slice (an end past the file is cut to its last byte); any other Range
     * header gets the whole file.
     */
    suspend fun respondFile(call: ApplicationCall, file: File) {
        val length = file.length()
        val type = ContentType.parse(MimeTypes.forFileName(file.name).ifBlank { "application/octet-stream" })
        val range = call.request.header(HttpHeaders.Range)?.let { byteRange(it, length) }
        call.response.header(HttpHeaders.AcceptRanges, "bytes")
        if (range == null) {
            call.respondOutputStream(type, HttpStatusCode.OK, length) {
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO, FileCopier(file, this, null, 1) as suspend CoroutineScope.() -> Unit)
            }
            return
        }
        call.response.header(HttpHeaders.ContentRange, "bytes ${range.first}-${range.last}/$length")
        call.respondOutputStream(type, HttpStatusCode.PartialContent, range.last - range.first + 1) {
            FileRangeCopier(file, range.first, range.last)(this)
        }
    }

    /** The parent directory of a local path, or null at the root. */
    fun parentOf(path: String): String? = File(path).parent

    /** Tells the connected clients that files changed. */
    suspend fun onChanged() {
        webSockets?.broadcastDataChanged("files")
    }

    /** Whether a canonical path lies inside the user's shared storage. */
    fun isWithinStorage(canonical: String): Boolean {
        val roots = listOf(Environment.getExternalStorageDirectory().canonicalPath, "/storage/emulated/0", "/sdcard")
        return roots.any { canonical == it || canonical.startsWith("$it/") }
    }

    companion object {
        /** "rwx" flags of a file for this app: "r" or "-", "w" or "-", "x" or "-". */
        @JvmStatic fun permissionString(file: File): String =
            (if (file.canRead()) "r" else "-") + (if (file.canWrite()) "w" else "-") + (if (file.canExecute()) "x" else "-")

        /**
         * The local path in plain form: absolute, with empty segments dropped. Null when the path is
         * not absolute or has a ".." segment.
         */
        @JvmStatic fun resolveLocal(raw: String): String? {
            if (!raw.startsWith("/")) return null
            val segments = raw.split('/').filter { it.isNotEmpty() }
            if (segments.any { it == ".." }) return null
            return "/" + segments.joinToString("/")
        }

        private fun byteRange(header: String, length: Long): LongRange? {
            val spec = header.trim()
            if (!spec.startsWith("bytes=") || spec.contains(',')) return null
            val start = spec.substring(6).substringBefore('-').trim().toLongOrNull() ?: return null
            val endText = spec.substringAfter('-').trim()
            val end = if (endText.isEmpty()) length - 1 else endText.toLongOrNull() ?: return null
            return if (start < length && start <= end) start..minOf(end, length - 1) else null
        }
    }
}
