package unnamed

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: each line goes to logcat under "UFI-AXIS-Core/<tag>" and, once [logDir] is set,
 * is appended to core.log there, which LogTailRoute serves.
 */
object AppLog {
    @JvmField val DEFAULT: AppLog = this
    @JvmField val logger: AppLog = this

    @JvmStatic @Volatile var logDir: File? = null

    /** Accepts relative names whose segments are plain file names (no "..", no empty segment). */
    @JvmField val nameValidator = NameValidator { name ->
        name.isNotEmpty() && name.split('/').all { it.isNotEmpty() && it != "." && it != ".." && !it.contains('\\') }
    }

    fun interface NameValidator { fun isValid(name: String): Boolean }

    @JvmStatic fun debug(tag: String, msg: String) = write(Log.DEBUG, tag, msg, null)
    @JvmStatic fun info(tag: String, msg: String) = write(Log.INFO, tag, msg, null)
    @JvmStatic @JvmOverloads fun warn(tag: String, msg: String, t: Throwable? = null) = write(Log.WARN, tag, msg, t)
    inline fun warn(tag: String, msg: () -> String) = warn(tag, msg())
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, t: Throwable? = null) = write(Log.ERROR, tag, msg, t)

    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    private fun write(priority: Int, tag: String, msg: String, t: Throwable?) {
        val text = if (t == null) msg else msg + '\n' + Log.getStackTraceString(t)
        Log.println(priority, "UFI-AXIS-Core/$tag", text)
        val dir = logDir ?: return
        try {
            dir.mkdirs()
            val level = "VVDIWEA"[priority.coerceIn(2, 7) - 1]
            File(dir, "core.log").appendText("${stamp.format(Date())} $level/$tag: $text\n")
        } catch (e: Exception) {
            Log.e("UFI-AXIS-Core/Logger", "write failed: " + e.message)
        }
    }
}
