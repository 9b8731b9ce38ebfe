package unnamed

import android.content.Context

/**
 * Keeps the core running after boot: a shell detached through the ADB shell, so that it outlives the app's
 * process, asks for BackendService every minute until the stop flag /data/local/tmp/ufi_core_stopped
 * exists (the service removes that flag when it starts). The start command is the one of the full restart.
 */
class KeepaliveManager {
    fun deploy(context: Context) {
        val adb = AdbShell.adbPath
        if (adb == null || !AdbShell.ensureAdbConnected()) throw IllegalStateException(AdbShell.adbError ?: "adb not bootstrapped")
        val component = context.packageName + "/com.garmevel.service.BackendService"
        val start = "am start-foreground-service --user 0 -f 0x00000020 -n $component || am startservice --user 0 -f 0x00000020 -n $component"
        val result = AdbShell.runShellCommand(10_000L, adb,
            "nohup setsid sh -c 'while [ ! -f /data/local/tmp/ufi_core_stopped ]; do sleep 60; $start; done' >/dev/null 2>&1 &")
        if (result.exitCode != 0) throw IllegalStateException(result.stdout.ifEmpty { result.stderr })
    }

    companion object {
        @JvmField val instance = KeepaliveManager()
    }
}
