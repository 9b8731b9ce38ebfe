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
import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale

/**
 * The service behind the /api/files routes; the group's handlers take it. [resolver] turns
 * `remote:` paths into the storage source that holds them; [context] reaches MediaStore, [cache]
 * and [webSockets] hear of changed files.
 */
class FileService(
    @JvmField val context: Context? = null,
    val cache: ResponseCache? = null,
    val webSockets: WebSocketManager? = null,
    val storage: StorageService = StorageService(),
    val resolver: RemotePathResolver,
) {
    /** The chunked upload sessions. */
    @JvmField val sessions = StagedFileCache()

    /** Staged remote uploads and the jobs that push them to their sources. */
    val uploads = UploadManager(storage, File(context?.cacheDir ?: File(System.getProperty("java.io.tmpdir")), "upload_staging"))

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

    /** Drops finished push jobs past their time, with their staged files. */
    fun cleanupStaging() = uploads.cleanup()

    fun usableSpace(path: String): Long = File(path).usableSpace

    /** Bytes staged on the device for remote uploads. */
    fun stagedBytes(): Long = uploads.stagingDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    fun uniqueLocalFileName(dir: File, name: String): String = UniqueFileName.pick(dir, name)

    /** [name], or "base (n)ext" for the first n free both in remote [dir] and in [stagingDir]. */
    suspend fun uniqueRemoteFileName(store: StorageProvider, dir: String, stagingDir: File, name: String): String {
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val extension = if (dot > 0) name.substring(dot) else ""
        var candidate = name
        var n = 0
        while (File(stagingDir, candidate).exists() || store.exists(dir.trimEnd('/') + "/" + candidate)) {
            candidate = "$base (${++n})$extension"
        }
        return candidate
    }

    /** The live session receiving [name] of [size] bytes into [dir], if one is left to resume. */
    fun findResumableSession(dir: String, name: String, size: Long): PartFile? = ResumableSessionLookup.find(this, dir, name, size)

    /** Keeps session [id] alive. */
    fun touchSession(id: String) {
        sessions.entries[id]?.cachedLength = sessions.clock()
    }

    fun describeJob(job: PushJob): Map<String, Any?> = mapOf(
        "id" to job.id, "source_id" to job.sourceId, "source_label" to job.sourceLabel, "name" to job.name,
        "path" to job.publicPath, "size" to job.size, "uploaded" to job.uploadedBytes, "state" to job.status.name,
        "error" to job.error, "created_at" to job.createdAt, "finished_at" to job.finishedAt,
    )

    /** Removes the finished push jobs and their staged files; the number removed. */
    fun clearFinishedJobs(): Int {
        val done = uploads.jobs.values.filter { !it.isActive }
        done.forEach { it.file().delete(); uploads.jobs.remove(it.id) }
        return done.size
    }

    /** The storage volumes: shared storage and any other readable volume under /storage. */
    fun disks(): List<Map<String, Any?>> {
        val shared = Environment.getExternalStorageDirectory()
        val others = File("/storage").listFiles().orEmpty().filter { it.name != "emulated" && it.name != "self" && it.canRead() }
        return (listOf(shared) + others).map {
            mapOf("path" to it.absolutePath, "label" to if (it == shared) "internal" else it.name,
                "total" to it.totalSpace, "free" to it.usableSpace, "removable" to (it != shared))
        }
    }

    /** Stores the multipart file [part] in directory [dir] under a free name. */
    suspend fun saveUpload(dir: String, part: PartData.FileItem): SavedUpload {
        val folder = resolveLocal(dir) ?: throw IllegalArgumentException("Invalid target path")
        val name = File(part.originalFileName ?: "uploaded_file").name.ifBlank { "uploaded_file" }
        return withContext(Dispatchers.IO) {
            File(folder).mkdirs()
            val target = File(folder, uniqueLocalFileName(File(folder), name))
            val size = part.streamProvider().use { input -> target.outputStream().use { input.copyTo(it) } }
            SavedUpload(target.absolutePath, size)
        }
    }

    /**
     * POST /api/files/upload/chunk?session_id=…&index=…: the body is chunk [index] (4 MiB each) of
     * the session's file.
     */
    suspend fun receiveChunk(call: ApplicationCall) {
        val session = sessions.complete(call.queryParam("session_id").orEmpty())
            ?: return call.respondWithError(HttpStatusCode.Gone, "NOT_FOUND", "上传会话不存在或已过期")
        val index = call.queryParam("index")?.toLongOrNull()
        val bytes = call.receive<ByteArray>()
        val offset = (index ?: -1L) * 4194304L
        if (index == null || index < 0 || offset + bytes.size > session.id || (bytes.size != 4194304 && offset + bytes.size != session.id)) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "分片序号或大小不合法")
        }
        val received = withContext(Dispatchers.IO) {
            RandomAccessFile(session.partFile, "rw").use { it.seek(offset); it.write(bytes) }
            session.partFileLength
        }
        session.cachedLength = sessions.clock()
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "received" to received, "next_index" to received / 4194304L)))
    }

    companion object {
        /** Bytes as "12.3 MB" (1024-based). */
        @JvmStatic fun formatSize(bytes: Long): String = String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)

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

/** A multipart upload stored: where and how big. */
data class SavedUpload(val path: String, val size: Long)
