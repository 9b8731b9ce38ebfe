package unnamed

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * The web front end's files: a file under [overrideDir] (an installed web update) wins over the copy
 * bundled in the app's assets under web/.
 */
class WebAssetStore(private val context: Context, private val overrideDir: File) {
    /** The bytes of [path] (relative, "/"-separated), or null when neither place has it. */
    fun load(path: String): ByteArray? {
        val rel = path.trimStart('/')
        if (rel.isEmpty() || rel.split('/').any { it == ".." }) return null
        val file = File(overrideDir, rel)
        if (file.isFile) return file.readBytes()
        return try {
            context.assets.open("web/$rel").use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
    }

    /** Whether an installed web update overrides the bundled front end. */
    fun hasOverride(): Boolean = overrideDir.listFiles()?.isNotEmpty() == true

    /** Puts the front end unpacked in [staging] in place of the installed web update; false when it could not be moved. */
    fun install(staging: File): Boolean {
        overrideDir.deleteRecursively()
        overrideDir.parentFile?.mkdirs()
        return staging.renameTo(overrideDir)
    }

    /** Deletes the installed web update, so the bundled front end is served again; false when it could not be deleted. */
    fun rollback(): Boolean = overrideDir.deleteRecursively()
}
