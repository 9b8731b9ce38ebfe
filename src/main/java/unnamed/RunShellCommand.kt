package unnamed

/** A finished command as [ShellExecutor] hands it back: [text] is its output, [error] what went wrong besides it. */
class ShellHandle(val exitCode: Int, val text: String, val error: String?) {
    val isSuccess: Boolean get() = exitCode == 0
}

/**
 * Runs a command in the adb shell while adb is connected (uid 2000, as `pm grant` and appops need),
 * under a root permit, else with `sh -c` under a normal one ([RootPermitController]).
 */
object ShellExecutor {
    /** Counts the commands that run; the QoS status reports it as dynamic_pool. */
    val pool = WorkerPool(ConfigLimits.qosShellMaxConcurrent.last)

    suspend fun exec(command: String, timeoutMs: Long): ShellHandle = pool.run { execute(command, timeoutMs) }

    private suspend fun execute(command: String, timeoutMs: Long): ShellHandle {
        val adb = AdbShell.adbPath
        if (AdbShell.adbConnected && adb != null) {
            val result = RootPermitController.rootPermits.withPermit { AdbShell.runShellCommand(timeoutMs, adb, command) }
            return ShellHandle(result.exitCode, result.stdout, result.stderr)
        }
        val result = RootPermitController.normalPermits.withPermit { runShellCommand(command, timeoutMs) }
        return ShellHandle(result.exitCode, result.output, if (result.exitCode == -1) "timed out after ${timeoutMs}ms" else null)
    }
}
