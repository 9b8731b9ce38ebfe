// Stand-in for the device's media store (Android's media provider, authority "media"), which Robolectric lacks.
// It indexes the files that the app hands to the media scanner (Robolectric's ShadowMediaScannerConnection keeps
// their paths), answers the columns asked for with the values read from each file (duration and the title, artist
// and album tags by Debian's ffprobe, as the device's scanner reads them), and a delete removes the file and its row.
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File
import org.robolectric.shadows.ShadowMediaScannerConnection

class MediaStoreStandin : ContentProvider() {
    /** Path → id, given in the order the files are first seen. */
    private val ids = LinkedHashMap<String, Long>()
    private val probed = HashMap<String, Map<String, String>>()

    override fun onCreate() = true

    /** The rows of the indexed files that exist: of the URI's kind (video, audio, images; file: all), and of its id when it ends in one. */
    @Synchronized
    private fun rows(uri: Uri): List<Map<String, Any?>> {
        ShadowMediaScannerConnection.getSavedPaths().map { File(it).canonicalPath }.sorted().forEach { ids.getOrPut(it) { ids.size + 1L } }
        val root = Environment.getExternalStorageDirectory().canonicalFile
        val kind = uri.pathSegments[1]
        return ids.mapNotNull { (path, id) ->
            val f = File(path)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension.lowercase()) ?: ""
            if (!f.isFile || (kind != "file" && !mime.startsWith(kind.removeSuffix("s") + "/")) || (uri.pathSegments.size > 3 && uri.lastPathSegment != "$id")) return@mapNotNull null
            val tags = probe(f)
            mapOf("_id" to id, "_data" to path, "_display_name" to f.name, "relative_path" to (f.parentFile!!.relativeTo(root).path + "/").trimStart('/'),
                "mime_type" to mime, "_size" to f.length(), "date_modified" to f.lastModified() / 1000, "title" to (tags["title"] ?: f.nameWithoutExtension),
                "duration" to tags["duration"]?.takeUnless { mime.startsWith("image/") }?.toDoubleOrNull()?.let { (it * 1000).toLong() }, "artist" to tags["artist"], "album" to tags["album"])
        }
    }

    /** The file's duration (s) and tags, as ffprobe reads them; read again when the file changes. */
    private fun probe(f: File): Map<String, String> = probed.getOrPut("${f.path}@${f.lastModified()}") {
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:format_tags=title,artist,album", "-of", "default=nw=1", f.path)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        p.inputStream.bufferedReader().readLines().associate { it.substringBefore('=').removePrefix("TAG:").lowercase() to it.substringAfter('=') }.also { p.waitFor() }
    }

    /** The app asks for no selection and sorts by date_modified DESC only. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val rows = rows(uri).let { if (sort == null) it else it.sortedByDescending { r -> r["date_modified"] as Long } }
        return MatrixCursor(projection).apply { rows.forEach { r -> addRow(projection!!.map { r[it] }) } }
    }

    /** The app's one form: "_data = ?" with the file's path. */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        rows(uri).count { it["_data"] == File(args!![0]).canonicalPath && File(it["_data"] as String).delete() }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
