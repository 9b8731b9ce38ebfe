package unnamed

import java.io.File

/** The shells that commands can run in: the app's own `sh`, `su` where the device has it, and the ADB shell. */
class ProcessOutput {
    /** Which elevated shells are at hand. */
    fun rootStatus(): Map<String, Any?> {
        val su = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").firstOrNull { File(it).exists() }
        return mapOf("su" to (su != null), "su_path" to su, "adb" to AdbShell.adbConnected, "adb_error" to AdbShell.adbError)
    }

    companion object {
        @JvmField val shared = ProcessOutput()
    }
}
