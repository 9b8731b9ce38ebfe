package unnamed

import android.content.Context
import android.provider.MediaStore

/** What Android's MediaStore knows of the media files on the device. */
class MediaIndexStore(private val context: Context) {

    /** The MediaStore entries for the given file paths, by path; paths it does not hold are absent. */
    fun lookup(paths: List<String>): Map<String, Map<String, Any?>> {
        if (paths.isEmpty()) return emptyMap()
        val result = LinkedHashMap<String, Map<String, Any?>>()
        val columns = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.ARTIST, MediaStore.MediaColumns.ALBUM)
        paths.chunked(500).forEach { chunk ->
            val where = MediaStore.MediaColumns.DATA + " IN (" + chunk.joinToString(",") { "?" } + ")"
            context.contentResolver.query(MediaStore.Files.getContentUri("external"), columns, where, chunk.toTypedArray(), null)?.use { c ->
                while (c.moveToNext()) {
                    val path = c.getString(0) ?: continue
                    result[path] = mapOf("path" to path, "title" to c.getString(1), "mime" to c.getString(2),
                        "size" to c.getLong(3), "duration" to c.getLong(4), "artist" to c.getString(5), "album" to c.getString(6))
                }
            }
        }
        return result
    }
}
