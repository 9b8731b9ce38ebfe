package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * A shell command launched in the background: kind 5 runs [command] in the device shell over ADB
 * (FullRestart's detached restart of the service).
 */
class MultiTaskCoroutine(private val command: String, private val completion: Any?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val adb = AdbShell.adbPath
        if (adb == null || !AdbShell.ensureAdbConnected()) {
            AppLog.warn("BackendService", "shell command not run, no ADB shell: ${AdbShell.adbError}")
            return
        }
        val result = AdbShell.runShellCommand(10_000L, adb, command)
        if (result.exitCode != 0) AppLog.warn("BackendService", "shell command failed (${result.exitCode}): ${result.stderr}")
    }
}
