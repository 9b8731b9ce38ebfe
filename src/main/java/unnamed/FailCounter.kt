package unnamed

import android.content.Context
import kotlinx.coroutines.runBlocking

/**
 * Installs the APK at [path] over the installed app (pm install -r through the ADB shell), for
 * InstallReceiver's task: (true, "SUCCESS") or (false, "FAILED:" and what the install answered).
 */
fun installPackage(context: Context, path: String): Pair<Boolean, String> {
    // A receiver started in a fresh process has no adb bootstrapped yet.
    if (AdbShell.adbPath == null) AdbShell.adbPath = AdbShell.getShellPath(context, "adb")
    val result = runBlocking { InstallHelper(context).install(path, true) }
    return result.success to (if (result.success) "SUCCESS" else "FAILED:" + result.message)
}
