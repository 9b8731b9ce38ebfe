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
