package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import java.util.concurrent.TimeUnit

/** A finished local shell command: its exit code (-1 on a timeout or a failure to start) and its output (stdout and stderr). */
class ShellResult(val exitCode: Int, val output: String, val error: String)

/** Runs [command] with the app's own `sh -c`, waiting at most [timeoutMs]; output is read as AdbShell reads it. */
fun runShellCommand(command: String, timeoutMs: Long): ShellResult = try {
    val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
    val finished = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)
    val output = AdbShell.readProcessOutput(process, 1_048_576, if (finished) 1_500L else 800L)
    if (finished) ShellResult(process.exitValue(), output.trim(), "")
    else {
        process.destroyForcibly()
        ShellResult(-1, output.trim(), "shell timed out after ${timeoutMs}ms")
    }
} catch (e: Exception) {
    ShellResult(-1, "", e.message ?: "unknown")
}

/**
 * The service behind the /api/shell routes: a command runs in the app's shell, or with as_root in the ADB
 * shell (ShellMode's runShellCommand), and is kept in the console history's "shell" channel.
 */
class ShellService(private val console: ConsoleHistoryRepository?) {
    /** POST /exec: body command, as_root (default false), timeout_ms (1 s to 120 s, default 30 s), source (app or web). */
    suspend fun execute(call: ApplicationCall) {
        val body = RequestHelpers.receiveJsonObject(call)
        val command = (body["command"] as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        if (command.isEmpty()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "command is required", emptyMap())
            return
        }
        val asRoot = (body["as_root"] as? JsonPrimitive)?.booleanOrNull ?: false
        val timeout = ((body["timeout_ms"] as? JsonPrimitive)?.longOrNull ?: 30_000L).coerceIn(1_000L, 120_000L)
        val source = (body["source"] as? JsonPrimitive)?.contentOrNull ?: "web"
        val adb = AdbShell.adbPath
        if (asRoot && (adb == null || !withContext(Dispatchers.IO) { AdbShell.ensureAdbConnected() })) {
            RequestHelpers.respondWithError(call, HttpStatusCode.ServiceUnavailable, "ADB_UNAVAILABLE", AdbShell.adbError ?: "adb not bootstrapped", emptyMap())
            return
        }
        val started = System.currentTimeMillis()
        val result = withContext(Dispatchers.IO) {
            if (asRoot) AdbShell.runShellCommand(timeout, adb!!, command).let { ShellResult(it.exitCode, it.stdout, it.stderr) }
            else runShellCommand(command, timeout)
        }
        val duration = System.currentTimeMillis() - started
        console?.cache?.saveRecord("shell", command, asRoot, result.exitCode != 0, result.exitCode, result.output, result.error, duration, source)
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "ok" to (result.exitCode == 0),
            "exit_code" to result.exitCode,
            "stdout" to result.output,
            "stderr" to result.error,
            "as_root" to asRoot,
            "duration_ms" to duration,
        )))
    }
}
