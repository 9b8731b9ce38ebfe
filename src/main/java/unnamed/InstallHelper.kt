package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Installs an APK with the package manager through the ADB shell, which needs no confirmation on the device. */
class InstallHelper(context: Context) {
    class Result(val success: Boolean, val message: String)

    /** [replace] reinstalls over the installed package and keeps its data (pm install -r). */
    suspend fun install(path: String, replace: Boolean): Result = withContext(Dispatchers.IO) {
        val adb = AdbShell.adbPath
        if (adb == null || !AdbShell.ensureAdbConnected()) return@withContext Result(false, AdbShell.adbError ?: "adb not bootstrapped")
        val output = AdbShell.runShellCommand(120_000L, adb, "pm install" + (if (replace) " -r" else "") + " '" + path + "'")
        Result(output.stdout.contains("Success"), output.stdout.ifEmpty { output.stderr })
    }
}
