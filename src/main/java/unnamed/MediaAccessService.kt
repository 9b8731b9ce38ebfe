package unnamed

import android.Manifest
import android.content.Context
import android.content.ContentUris
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import com.garmevel.media.FfmpegFrameExtractor
import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

enum class MediaType(val value: String) {
    VIDEO("video"), AUDIO("audio"), IMAGE("image");

    val key: String get() = value
    val typeName: String get() = value

    companion object {
        /** The type for a ?type= value; null when it is missing or not one of video / audio / image. */
        fun fromValue(value: String?): MediaType? = entries.firstOrNull { it.value == value }
        fun parse(value: String?): MediaType? = fromValue(value)
    }
}

typealias MediaType2 = MediaType

/** A generated thumbnail: its JPEG bytes (null when none could be made), why not, and what made it. */
class BuildResult(val bytes: ByteArray?, val reason: String, val source: String)

/**
 * The media library over Android's MediaStore: the rows of one media type, with paths relative to
 * the storage root ("Music/a.mp3"), the scan folders kept in the app's settings, and the media
 * permissions.
 */
class MediaAccessService(val context: Context, val config: AppConfig) {

    /** Paths left out of the audio lists; nothing is excluded until something fills it. */
    class Exclusions(@Volatile var paths: Set<String>? = null)

    val exclusions = Exclusions()

    val store = MediaIndexStore(context)

    val appContext: Context get() = context
    val settings: AppConfig get() = config

    /** Sends the thumbnail prewarm's progress to the WebSocket clients; set by the service's start. */
    @Volatile var broadcaster: ThumbProgressBroadcaster? = null

    /** Makes the missing video thumbnails (POST /api/media/thumbs/prewarm). */
    val prewarm: suspend () -> Unit = { PrewarmCache.run(this) }

    val coverMutex = Mutex()

    fun hasPermission(type: MediaType): Boolean =
        context.checkSelfPermission(permissionFor(type)) == PackageManager.PERMISSION_GRANTED

    fun hasAccess(type: MediaType): Boolean = hasPermission(type)
    fun grantedFor(type: MediaType): Boolean = hasPermission(type)
    fun scanDirsFor(type: MediaType): List<String> = scanDirs(type)

    /** The thumbnails kept on disk (the prewarm's), named <type>_<id>.jpg. */
    fun cacheDir(): File = File(context.filesDir, "thumbs")
    fun cachedThumbnailFile(type: MediaType, id: Long): File = File(cacheDir(), "${type.key}_$id.jpg")
    fun coverCacheDir(): File = File(context.filesDir, "covers").apply { mkdirs() }

    /** A JPEG thumbnail of the media row, fitted to [size] px, made by ffmpeg; a path that failed rests 30 minutes. */
    suspend fun loadThumbnail(type: MediaType, id: Long, size: Int): BuildResult {
        val row = loadItems(type).firstOrNull { it["id"] == id } ?: return BuildResult(null, "媒体不存在", "none")
        val path = row["path"] as String
        if ((FrameExtractionLimiter.cooldowns[path] ?: 0L) > System.currentTimeMillis()) return BuildResult(null, "抽帧失败，冷却中", "ffmpeg")
        if (!FfmpegFrameExtractor.isAvailable()) return BuildResult(null, "ffmpeg 不可用", "ffmpeg")
        val bytes = FfmpegThumbnailLoader().load(context, ContentUris.withAppendedId(contentUri(type), id), size, path, System.currentTimeMillis())
        return BuildResult(bytes, if (bytes == null) "抽帧失败" else "", "ffmpeg")
    }

    suspend fun loadCover(id: Long): ContentPayload? = CoverFailureCheck(id)

    /** The picture embedded in the audio file, at its own size. */
    fun readCover(id: Long): ContentPayload? =
        FrameExtractionLimiter.extractFrame(context, ContentUris.withAppendedId(contentUri(MediaType.AUDIO), id), 0, 0.0)
            ?.let { ContentPayload(it, ContentType.Image.JPEG, "cover_$id.jpg") }

    /** Marks the cover as missing for 30 minutes (audio_cover_<id>.fail holds the time it ends). */
    fun makeExceptionExit(id: Long) {
        runCatching { File(coverCacheDir(), "audio_cover_$id.fail").writeText((System.currentTimeMillis() + 1_800_000L).toString()) }
    }

    suspend fun respondWithInfo(call: ApplicationCall, id: Long, info: JsonObject, source: String) =
        call.respond(ResponseFactory.toJsonElement(mapOf("id" to id, "source" to source, "info" to info)))

    /** The media and subtitle files beside [file], the ones named like it first ([folder]: every one in its folder), at most 100. */
    fun listItems(file: File, service: MediaAccessService, folder: Boolean): List<Map<String, Any?>> {
        val base = file.nameWithoutExtension
        return file.parentFile?.listFiles().orEmpty()
            .filter { it.isFile && it != file && it.extension.lowercase() in allowedTypes && (folder || it.name.startsWith("$base.")) }
            .sortedWith(compareBy<File>({ !it.name.startsWith("$base.") }, { it.name.lowercase() })).take(100)
            .map { mapOf("name" to it.name, "path" to it.absolutePath, "size" to it.length(), "kind" to kindOf(it.extension.lowercase())) }
    }

    /** A blank filter is no filter. */
    fun sanitizeFilter(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

    /** The scan folders stored for the type (pref media_scan_dirs_<type>, a JSON array); empty means all. */
    fun scanDirs(type: MediaType): List<String> {
        val raw = config.prefs.getString("media_scan_dirs_${type.value}", null) ?: return emptyList()
        return runCatching { Json.parseToJsonElement(raw).jsonArray.map { it.jsonPrimitive.content } }.getOrDefault(emptyList())
    }

    /** Every MediaStore row of the type, newest first. */
    fun loadItems(type: MediaType): List<Map<String, Any?>> = store.rows(type)

    /** Sorts by name, size, duration or (default) date; descending unless told otherwise. */
    fun sortItems(items: List<Map<String, Any?>>, sortKey: String?, descending: Boolean): List<Map<String, Any?>> {
        val sorted = when (sortKey) {
            "name" -> items.sortedBy { (it["name"] as String).lowercase() }
            "size" -> items.sortedBy { it["size"] as Long }
            "duration" -> items.sortedBy { it["duration"] as Long }
            else -> items.sortedBy { it["date"] as Long }
        }
        return if (descending) sorted.reversed() else sorted
    }

    /** The folders holding media of the type, with how many files each holds. */
    fun listDirs(type: MediaType): List<Map<String, Any?>> =
        loadItems(type).groupingBy { (it["path"] as String).substringBeforeLast('/', "") }.eachCount()
            .toSortedMap().map { (dir, count) -> mapOf("path" to dir, "count" to count) }

    /** The audio rows grouped by album, artist or folder, each group with its size and first file; groups by name. */
    fun groupAudio(by: GroupBy): MediaGroups {
        val items = loadItems(MediaType.AUDIO)
        val groups = items.groupBy {
            when (by) {
                GroupBy.ALBUM -> it["album"] as String? ?: ""
                GroupBy.ARTIST -> it["artist"] as String? ?: ""
                GroupBy.FOLDER -> (it["path"] as String).substringBeforeLast('/', "")
            }
        }.toSortedMap().map { (name, rows) -> MediaGroup(name, rows.size, rows.first()["path"] as String) }
        return MediaGroups(by.value, groups, items.size)
    }

    /** The rows of the type with absolute paths, and their time as date_modified, for the folder browser. */
    fun queryMedia(type: MediaType): List<Map<String, Any?>> {
        val root = android.os.Environment.getExternalStorageDirectory().canonicalFile
        return loadItems(type).map { it + mapOf("path" to File(root, it["path"] as String).path, "date_modified" to it["date"]) }
    }

    /** The folders a scan takes when the body names none: the scan folders of the type, else its usual folders that exist. */
    fun fetchDefaultDirs(type: MediaType): List<String> {
        val root = android.os.Environment.getExternalStorageDirectory()
        val dirs = scanDirs(type).ifEmpty {
            when (type) {
                MediaType.VIDEO -> listOf("Movies", "DCIM")
                MediaType.AUDIO -> listOf("Music")
                MediaType.IMAGE -> listOf("Pictures", "DCIM")
            }
        }
        return dirs.map { java.io.File(root, it) }.filter { it.isDirectory }.map { it.path }
    }

    companion object {
        /** Whether the absolute path is the external storage root or lies under it. */
        fun isValidPath(path: String): Boolean {
            val root = android.os.Environment.getExternalStorageDirectory().canonicalPath
            return path == root || path.startsWith("$root/")
        }

        /** Whether the folder, taken under the external storage root, stays inside it. */
        fun isWithinStorage(path: String): Boolean {
            val root = android.os.Environment.getExternalStorageDirectory().canonicalFile
            val resolved = java.io.File(root, path).canonicalFile
            return resolved.path.startsWith(root.path + "/")
        }

        /** The folder browser's rows, by name, each with its type ([label]). */
        fun buildItems(service: MediaAccessService, files: List<Map<String, Any?>>, label: String, recursive: Boolean): List<Map<String, Any?>> =
            files.sortedBy { (it["name"] as String).lowercase() }.map { it + ("type" to label) }

        fun permissionName(type: MediaType): String = permissionFor(type)
        fun describeType(type: MediaType): String = permissionFor(type)

        private val subtitleTypes = setOf("srt", "vtt", "ass", "ssa")
        val mimeTypes = mapOf("srt" to "application/x-subrip", "vtt" to "text/vtt", "ass" to "text/x-ssa", "ssa" to "text/x-ssa")
        private val videoTypes = setOf("mp4", "mkv", "avi", "mov", "webm", "ts", "flv", "wmv", "m4v")
        private val audioTypes = setOf("mp3", "flac", "aac", "m4a", "ogg", "wav", "opus", "wma")
        /** The file types that the related listing shows. */
        val allowedTypes = videoTypes + audioTypes + subtitleTypes

        private fun kindOf(ext: String) = when (ext) {
            in videoTypes -> "video"
            in audioTypes -> "audio"
            else -> "subtitle"
        }

        fun contentUri(type: MediaType): Uri = when (type) {
            MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            MediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        /** The file behind a MediaStore row's content URI, from its folder and name under the storage root. */
        fun fileOf(context: Context, uri: Uri): File? =
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (!c.moveToFirst()) null else File(android.os.Environment.getExternalStorageDirectory(), (c.getString(0) ?: "") + c.getString(1))
            }

        /** The real file that a ?path= names, absolute or under the storage root, kept inside the storage root; else null. */
        fun resolveUserFile(service: MediaAccessService, path: String?): File? {
            if (path.isNullOrBlank()) return null
            val root = android.os.Environment.getExternalStorageDirectory()
            val file = (if (path.startsWith("/")) File(path) else File(root, path)).canonicalFile
            return file.takeIf { it.isFile && isValidPath(it.path) }
        }

        fun resolveFile(service: MediaAccessService, path: String?): File? = resolveUserFile(service, path)

        /** The subtitle's text: UTF-8 (without its byte order mark), else GB18030; null when it can't be read. */
        fun readSubtitleText(service: MediaAccessService, file: File): String? {
            val bytes = runCatching { file.readBytes() }.getOrNull() ?: return null
            val decoder = Charsets.UTF_8.newDecoder()
            val text = runCatching { decoder.decode(java.nio.ByteBuffer.wrap(bytes)).toString() }.getOrNull() ?: String(bytes, charset("GB18030"))
            return text.removePrefix("\uFEFF")
        }

        fun permissionFor(type: MediaType): String = when (type) {
            MediaType.VIDEO -> Manifest.permission.READ_MEDIA_VIDEO
            MediaType.AUDIO -> Manifest.permission.READ_MEDIA_AUDIO
            MediaType.IMAGE -> Manifest.permission.READ_MEDIA_IMAGES
        }
    }
}

/** How the audio list is grouped: ?by=album|artist|folder. */
enum class GroupBy(val value: String) { ALBUM("album"), ARTIST("artist"), FOLDER("folder") }

@kotlinx.serialization.Serializable
data class MediaGroup(val name: String, val count: Int, val first: String)

@kotlinx.serialization.Serializable
data class MediaGroups(val by: String, val groups: List<MediaGroup>, val total: Int)
