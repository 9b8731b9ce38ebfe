/*
 * Runs external commands with limits on time and output, and builds JSON replies as hand-made
 * strings. runProcess merges stderr into stdout, reads that output on a daemon thread, and waits
 * for the process against one deadline. pingHost builds a ping command and derives its time limit
 * from the count.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

object ToolRunner {
    /**
     * The anchors make the whole string match: 1 to 253 letters, digits, dots, underscores or
     * hyphens.
     */
    val NAME_PATTERN = Regex("^[A-Za-z0-9._-]{1,253}$")

    fun runProcess(command: List<String>, timeoutSeconds: Long): Pair<Int, String> {
        val output = StringBuilder()
        var exitCode = -1
        try {
            val process = ProcessBuilder(command).redirectErrorStream(true).start()
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            // The one deadline adds 5 s of grace; for timeoutSeconds 6 both waits together get
            // about 11 s.
            val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds + 5L)
            val readerThread = Thread {
                try {
                    var lines = 0
                    var line: String?
                    // Reads the whole output, but keeps only the first 64 lines.
                    while (reader.readLine().also { line = it } != null) {
                        if (lines < 64) {
                            synchronized(output) { output.appendLine(line) }
                            lines++
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // A daemon thread does not keep the JVM alive if it stays blocked on the pipe.
            readerThread.isDaemon = true
            readerThread.start()
            readerThread.join(TimeUnit.SECONDS.toMillis(timeoutSeconds + 5L))
            // waitFor gets only what join left of the deadline; if none is left, it returns the
            // process state at once.
            val finished = process.waitFor(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)
            exitCode = if (finished) process.exitValue() else -1
            if (exitCode == -1) {
                // A process that has not finished gets exit code -1 and is killed.
                process.destroyForcibly()
            }
        } catch (e: Exception) {
            // A failed start shows up as output text with exit code -1.
            synchronized(output) { output.appendLine("error: ${e.message}") }
        }
        // This lock is needed because the reader thread may still be appending.
        return exitCode to synchronized(output) { output.toString() }.trim()
    }

    /** Pings [host] [count] times, a 2 s wait for each reply; the exit code and the first lines of the output. */
    fun pingHost(host: String, count: Int): Pair<Int, String> =
        runProcess(listOf("ping", "-c", count.toString(), "-W", "2", host), count * 2L)

    suspend fun respondBadRequest(call: ApplicationCall, message: String) {
        call.respondText(
            """{"ok":false,"error":"$message"}""",
            ContentType.Application.Json,
            HttpStatusCode.BadRequest,
        )
    }

    /**
     * Backslashes are escaped first, so the escapes added later are not doubled.
     */
    fun formatSuccess(tool: String, exitCode: Int, output: String): String =
        output.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "").let { sanitized ->
            """{"ok":true,"tool":"$tool","exit_code":$exitCode,"output":"$sanitized"}"""
        }
}
