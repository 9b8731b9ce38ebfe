package unnamed

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/** The ADB shell on localhost:5555, through the adb binary that the app unpacks under files/shell. */
object AdbShell {
    // ===========================================================================
    // ADB
    // ===========================================================================
    @JvmStatic
    fun getShellPath(context: Context, filename: String): String =
        File(context.filesDir, "shell/$filename").absolutePath

    @Volatile
    @JvmField
    var adbPath: String? = null

    @JvmField
    var tmpDir: String = "/data/local/tmp"

    @Volatile
    @JvmField
    var lastConnectedAt: Long = 0L

    @Volatile
    @JvmField
    var adbConnected: Boolean = false

    @Volatile
    @JvmField
    var adbError: String? = null

    @JvmStatic
    fun ensureAdbConnected(): Boolean {
        val adb = adbPath ?: return false
        val now = System.currentTimeMillis()
        // A success from the last 60 s is trusted without running adb again.
        if (adbConnected && lastConnectedAt > 0L && now - lastConnectedAt < 60_000L) return true

        var stdout = ""
        for (attempt in 1..2) {
            val p: Process
            val finished: Boolean
            try {
                val pb = ProcessBuilder(adb, "connect", "localhost:5555")
                setAdbEnvironment(pb)
                p = pb.redirectErrorStream(true).start()
                // The output is read even if adb has not finished, using a shorter grace
                // period, and the process is killed afterwards.
                finished = p.waitFor(4, TimeUnit.SECONDS)
                stdout =
                    readProcessOutput(p, 4096, if (finished) 1_000L else 500L)
            } catch (e: Exception) {
                // An exception while starting or waiting gives up at once, without the second
                // attempt.
                adbError = "ensureConnected exception: ${e.message}"
                return false
            }
            if (!finished) {
                try {
                    p.destroyForcibly()
                } catch (e: Exception) {
                }
            }
            // Success is a case-insensitive substring match, so "already connected" also
            // counts.
            if (stdout.contains("connected", ignoreCase = true)) {
                lastConnectedAt = System.currentTimeMillis()
                adbConnected = true
                return true
            }
            if (attempt < 2) {
                try {
                    Thread.sleep(400)
                } catch (e: InterruptedException) {
                    // The interrupt flag is restored and the retry loop stops early, reporting
                    // failure.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
        adbError = "adb connect failed after 2 attempts: $stdout"
        return false
    }

    @JvmStatic
    fun setAdbEnvironment(pb: ProcessBuilder) {
        // adb keeps its keys and config under these home variables. All of them point at
        // tmpDir so adb has a directory it can write to.
        pb.environment()["ANDROID_ADB_HOME"] = tmpDir
        pb.environment()["ANDROID_USER_HOME"] = tmpDir
        pb.environment()["HOME"] = tmpDir
        pb.environment()["ANDROID_SDK_HOME"] = tmpDir
    }

    @JvmStatic
    @Throws(IOException::class)
    fun runShellCommand(timeoutMs: Long, adbPath: String, shellCommand: String): ProcessResult {
        // Marker line echoed together with the command's exit status
        val exitMarker = "___EXIT_${System.nanoTime()}___"
        // The marker carries a nanoTime suffix so ordinary command output is unlikely to start
        // with it. The remote shell expands $? to the exit status of shellCommand. The ';'
        // makes the echo run even when the command fails.
        val effectiveCommand = "$shellCommand; echo $exitMarker$?"

        val process = ProcessBuilder(
            adbPath, "-s", "localhost:5555", "shell", effectiveCommand
        ).apply { setAdbEnvironment(this) }.redirectErrorStream(true).start()

        try {
            val exitedNormally =
                process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)
            val graceMs = if (exitedNormally) 1500L else 800L
            // Output is read after the wait, with a longer grace period when the process ended
            // on its own. It is capped at 1048576 characters.
            val stdout = readProcessOutput(process, 1_048_576, graceMs)

            if (!exitedNormally) {
                process.destroyForcibly()
                // A timeout reports exit code -1 and keeps whatever partial output was read.
                return ProcessResult(
                    exitCode = -1,
                    stdout = stdout.trim(),
                    stderr = "ADB shell timed out after ${timeoutMs}ms"
                )
            }
            return parseShellResult(stdout, exitMarker)
        } catch (cancel: CancellationException) {
            try {
                process.destroyForcibly()
            } catch (e: Exception) {
            }
            throw cancel
        } catch (e: Exception) {
            try {
                process.destroyForcibly()
            } catch (e1: Exception) {
            }
            return ProcessResult(
                exitCode = -1, stdout = "", stderr = e.message ?: "unknown"
            )
        }
    }

    @JvmStatic
    fun readProcessOutput(process: Process, maxBytes: Int, graceMs: Long): String {
        val buf = StringBuilder()
        val chunk = ByteArray(8192)
        val ins: InputStream = process.inputStream
        val hardStop = System.currentTimeMillis() + graceMs
        var lastRead = System.currentTimeMillis()
        // The limit compares characters, not bytes. One chunk can push the buffer up to 8191
        // characters past maxBytes.
        while (buf.length < maxBytes) {
            val avail = try {
                // Polling available() avoids a blocking read that could hang on a process that
                // never closes its output.
                ins.available()
            } catch (e: Exception) {
                0
            }
            if (avail > 0) {
                val n = try {
                    ins.read(chunk, 0, minOf(avail, 8192))
                } catch (e: Exception) {
                    -1
                }
                // A read error is mapped to -1 and ends the loop like end of stream.
                if (n >= 0) {
                    buf.append(String(chunk, 0, n, Charsets.UTF_8))
                    lastRead = System.currentTimeMillis()
                    continue
                }
            } else {
                val now = System.currentTimeMillis()
                // Keep waiting while the process runs or output arrived recently, up to the hard stop.
                if ((process.isAlive || now - lastRead < 200L) && now < hardStop) {
                    try {
                        Thread.sleep(20)
                        continue
                    } catch (e: InterruptedException) {
                    }
                }
            }
            break
        }
        return buf.toString()
    }

    @JvmStatic
    fun parseShellResult(raw: String, exitMarker: String): ProcessResult {
        var exitCode = 0
        val kept = ArrayList<String>()
        for (line in raw.lineSequence()) {
            val norm = line.trimEnd('\r')
            // Lines starting with the marker are dropped from the output. If several appear,
            // the last one sets the code. A missing marker, or an unparsable status, leaves
            // exitCode at 0, so a truncated output reads as success.
            if (norm.startsWith(exitMarker)) {
                exitCode = norm.removePrefix(exitMarker).trim().toIntOrNull() ?: 0
            } else {
                // The original line is kept, including any trailing '\r'. Only the marker test
                // uses the trimmed form.
                kept.add(line)
            }
        }
        return ProcessResult(
            exitCode, kept.joinToString("\n").trim(), ""
        )
    }
}
