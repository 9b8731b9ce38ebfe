package unnamed

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** What Android's MediaStore knows of the media files on the device; paths are relative to the storage root. */
class MediaIndexStore(private val context: Context) {
    /** The rows of each type as last read; a refresh reads them again. */
    private val snapshot = ConcurrentHashMap<MediaType, List<Map<String, Any?>>>()

    /** Counts the scans; a catch-up refresh stops once a newer scan has started its own. */
    val generation = AtomicLong()
    @Volatile var refreshJob: Job? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Every MediaStore row of the type from the snapshot, read on first use. */
    fun rows(type: MediaType): List<Map<String, Any?>> = snapshot[type] ?: query(type).also { snapshot[type] = it }

    /** Reads every type again; force also replaces types not yet read. */
    fun refresh(force: Boolean) {
        MediaType.entries.filter { force || snapshot.containsKey(it) }.forEach { snapshot[it] = query(it) }
    }

    /** After a scan: the MediaStore indexes the files in the background, so the snapshot is read again a few times. */
    suspend fun refreshSources(keys: List<MediaType>, generation: Long) {
        keys.forEach { snapshot.remove(it) }
        MediaIndexRefreshLoop2(listOf(2_000L, 5_000L, 15_000L), this, generation).run(scope)
    }

    companion object {
        val sourceKeys: List<MediaType> = MediaType.entries
    }

    /** Every MediaStore row of the type, newest first. */
    private fun query(type: MediaType): List<Map<String, Any?>> {
        val uri: Uri = when (type) {
            MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            MediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.ARTIST, MediaStore.MediaColumns.ALBUM)
        val items = ArrayList<Map<String, Any?>>()
        context.contentResolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")?.use { c ->
            while (c.moveToNext()) {
                val name = c.getString(1) ?: continue
                val path = ((c.getString(2) ?: "").trim('/') + "/" + name).trimStart('/')
                items += mapOf("id" to c.getLong(0), "name" to name, "path" to path, "title" to c.getString(3),
                    "mime" to c.getString(4), "size" to c.getLong(5), "date" to c.getLong(6), "duration" to c.getLong(7),
                    "artist" to c.getString(8), "album" to c.getString(9))
            }
        }
        return items
    }

    /** The MediaStore rows for the given paths, by path; paths it does not hold are absent. */
    fun lookup(paths: List<String>): Map<String, Map<String, Any?>> {
        val wanted = paths.toHashSet()
        return MediaType.entries.flatMap { rows(it) }.filter { it["path"] in wanted }.associateBy { it["path"] as String }
    }
}
