package unnamed

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Network / system probe coroutine.
 *
 * Variants:
 *   - variant 0 → socket connect to host:port
 *   - variant 1 → URL probe with a 1 s timeout (host is the URL)
 *   - variant 2 → shell("getprop '$host'") (host is the property key, single-quoted)
 *   - variant 3 → CPU usage from /proc/stat over 200 ms
 */
class ProbeCoroutine(
    private val variant: Int,
    private val host: String,
    private val port: Int,
) {

    /**
     * Any variant other than 0–2, negatives included, runs the CPU poll.
     */
    suspend fun run(): Any? = when (variant) {
        0    -> probeSocket()
        1    -> probeUrl()
        2    -> probeGetprop()
        else -> cpuUsage()
    }

    // ── 0 ── socket connect ───────────────────────────────────────────────────
    private fun probeSocket(): Boolean =
        Socket().use { s -> s.connect(InetSocketAddress(host, port), 5000); true }

    // ── 1 ── URL probe ────────────────────────────────────────────────────────
    private suspend fun probeUrl(): Boolean = try {
        withTimeout(
            1000L,
            DeviceProbeCoroutine(
                URL(host),
                null,
                3
            )
        )
    } catch (e: TimeoutCancellationException) {
        false
    } catch (e: CancellationException) {
        // Cancellation of the calling coroutine propagates instead of becoming false.
        throw e
    } catch (e: Exception) { false }

    // ── 2 ── shell call ───────────────────────────────────────────────────────
    private suspend fun probeGetprop(): Any? =
        withContext(Dispatchers.IO, ShellCommandLambda(1, 30000L, null, "getprop ${shellQuote(host)}"))

    /**
     * Closes the quote, emits an escaped quote, then reopens it, so a'b becomes 'a'\''b' and the
     * key stays one literal argument.
     */
    private fun shellQuote(s: String): String = "'" + s.replace("'", "'\\''") + "'"

    // ── 3 ── inline CPU poll (no shell) ──────────────────────────────────────
    private suspend fun cpuUsage(): Double { return try {
        // The trailing space matches only the aggregate line, not per-core lines like cpu0.
        val t1 = File("/proc/stat").readLines().find { it.startsWith("cpu ") } ?: return 0.0
        delay(200L)
        val t2 = File("/proc/stat").readLines().find { it.startsWith("cpu ") } ?: return 0.0
        val p1 = parseCpuLine(t1); val p2 = parseCpuLine(t2)
        if (p1.size < 4 || p2.size < 4) return 0.0
        // Field index 3 is idle time; e.g. total delta 1000 with idle delta 250 gives 75.0.
        val idle = (p2[3] - p1[3]).toDouble(); val total = (p2.sum() - p1.sum()).toDouble()
        if (total <= 0) 0.0 else (total - idle) / total * 100.0
    } catch (e: Exception) { 0.0 } }

    /**
     * Drops the "cpu " prefix; non-numeric fields count as 0.
     */
    private fun parseCpuLine(line: String) = line.substring(4).trim().split("\\s+".toRegex()).map { it.toLongOrNull() ?: 0L }
}
