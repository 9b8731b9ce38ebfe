package unnamed

import android.webkit.MimeTypeMap
import java.io.File

/** The files under the folders whose MIME type starts with mimePrefix ("audio/"), at most 5000. */
class InstallTask(private val dirs: List<String>, private val mimePrefix: String) {
    fun run(): List<String> {
        val mimes = MimeTypeMap.getSingleton()
        return dirs.asSequence()
            .flatMap { File(it).walkTopDown().filter { f -> f.isFile } }
            .filter { mimes.getMimeTypeFromExtension(it.extension.lowercase())?.startsWith(mimePrefix) == true }
            .map { it.path }.distinct().take(5000).toList()
    }
}
