package unnamed

import java.util.concurrent.TimeUnit

/** What a shell command printed (stdout and stderr together) and its exit code, -1 when it did not finish in time. */
class ShellOutput(val exitCode: Int, val output: String)

/** Runs [command] with `sh -c` and waits at most [timeoutMs] for it to end. */
fun runShellCommand(command: String, timeoutMs: Long): ShellOutput {
    val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
    val output = StringBuilder()
    val pump = Thread { output.append(process.inputStream.bufferedReader().readText()) }.apply { start() }
    if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
        process.destroyForcibly()
        pump.join(1000L)
        return ShellOutput(-1, output.toString())
    }
    pump.join()
    return ShellOutput(process.exitValue(), output.toString())
}

/** A finished command as [ShellExecutor] hands it back: [text] is its output, [error] what went wrong besides it. */
class ShellHandle(val exitCode: Int, val text: String, val error: String?) {
    val isSuccess: Boolean get() = exitCode == 0
}

/**
 * Runs a command in the adb shell while adb is connected (uid 2000, as `pm grant` and appops need),
 * under a root permit, else with `sh -c` under a normal one ([RootPermitController]).
 */
object ShellExecutor {
    suspend fun exec(command: String, timeoutMs: Long): ShellHandle {
        val adb = AdbShell.adbPath
        if (AdbShell.adbConnected && adb != null) {
            val result = RootPermitController.rootPermits.withPermit { AdbShell.runShellCommand(timeoutMs, adb, command) }
            return ShellHandle(result.exitCode, result.stdout, result.stderr)
        }
        val result = RootPermitController.normalPermits.withPermit { runShellCommand(command, timeoutMs) }
        return ShellHandle(result.exitCode, result.output, if (result.exitCode == -1) "timed out after ${timeoutMs}ms" else null)
    }
}
