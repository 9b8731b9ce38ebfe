package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

enum class MediaType(val value: String) {
    VIDEO("video"), AUDIO("audio"), IMAGE("image");

    companion object {
        /** The type for a ?type= value; null when it is missing or not one of video / audio / image. */
        fun fromValue(value: String?): MediaType? = entries.firstOrNull { it.value == value }
    }
}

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

    fun hasPermission(type: MediaType): Boolean =
        context.checkSelfPermission(permissionFor(type)) == PackageManager.PERMISSION_GRANTED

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
