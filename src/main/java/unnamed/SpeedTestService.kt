package unnamed

import android.content.SharedPreferences
import com.garmevel.core.database.SpeedTestDao
import com.garmevel.core.database.SpeedTestRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The service behind the /api/speedtest routes; the group's handlers take it. The speed-test server is
 * the setting speedtest_url (it serves GET /download?bytes=N and takes POST /upload); each finished run goes to [notifier].
 */
class SpeedTestService(private val prefs: SharedPreferences, dao: SpeedTestDao, notifier: SpeedTestNotifier? = null) {
    val baseUrl: String get() = prefs.getString("speedtest_url", "").orEmpty().trimEnd('/')
    val speedTestSemaphore = Semaphore(1)
    val speedTest: SpeedTestCoordinator? = SpeedTestCoordinator(SampleCollector(this), dao) { result, record -> notifier?.onSpeedTestResult(result, record) }

    fun openConnection(url: URL, method: String, range: String?): HttpURLConnection =
        (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 30_000
            if (!range.isNullOrEmpty()) setRequestProperty("Range", range)
        }

    companion object {
        fun open(client: SpeedTestService, url: URL, method: String, range: String?): HttpURLConnection =
            client.openConnection(url, method, range)
    }
}

/** Copies the upstream body to the response. */
fun buildUpstreamBodyWriter(client: SpeedTestService, upstream: HttpURLConnection): suspend OutputStream.() -> Unit = {
    val out = this
    withContext(Dispatchers.IO) { upstream.inputStream.use { it.copyTo(out, 65536) } }
}

/** One measurement against the speed-test server. */
class SpeedTestResult(
    val timestamp: Long,
    val latencyMs: Int,
    val jitterMs: Int,
    val downloadMbps: Double,
    val uploadMbps: Double,
    val bytes: Long,
)

/** Measures latency (5 empty requests), download and upload against the speed-test server; one run at a time. */
class SampleCollector(private val service: SpeedTestService) {
    private val running = AtomicBoolean(false)

    /** Null when a run is already going; IllegalStateException when the server can't be reached. */
    suspend fun measure(): SpeedTestResult? {
        if (!running.compareAndSet(false, true)) return null
        try {
            return withContext(Dispatchers.IO) { run() }
        } catch (e: IOException) {
            throw IllegalStateException("测速失败: ${e.message}", e)
        } finally {
            running.set(false)
        }
    }

    private fun run(): SpeedTestResult {
        val base = service.baseUrl
        check(base.isNotEmpty()) { "未配置测速服务器" }
        val pings = (0 until 5).map { timed { fetch(URL("$base/download?bytes=0")) }.first }
        val jitter = pings.zipWithNext { a, b -> Math.abs(a - b) }.average()
        val (downMs, down) = timed { fetch(URL("$base/download?bytes=$DOWNLOAD_BYTES")) }
        val (upMs, up) = timed { send(URL("$base/upload"), UPLOAD_BYTES) }
        return SpeedTestResult(System.currentTimeMillis(), pings.average().toInt(), jitter.toInt(),
            mbps(down, downMs), mbps(up, upMs), down + up)
    }

    private fun fetch(url: URL): Long {
        val c = service.openConnection(url, "GET", null)
        try {
            if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}")
            return c.inputStream.use { it.copyTo(OutputStream.nullOutputStream(), 65536) }
        } finally {
            c.disconnect()
        }
    }

    private fun send(url: URL, bytes: Int): Long {
        val c = service.openConnection(url, "POST", null)
        try {
            c.doOutput = true
            c.setFixedLengthStreamingMode(bytes)
            c.outputStream.use { out -> val buf = ByteArray(65536); var left = bytes; while (left > 0) { val n = minOf(left, buf.size); out.write(buf, 0, n); left -= n } }
            if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}")
            c.inputStream.use { it.readBytes() }
            return bytes.toLong()
        } finally {
            c.disconnect()
        }
    }

    private inline fun <T> timed(block: () -> T): Pair<Long, T> {
        val start = System.nanoTime()
        val v = block()
        return ((System.nanoTime() - start) / 1_000_000).coerceAtLeast(1) to v
    }

    private fun mbps(bytes: Long, ms: Long) = bytes * 8.0 / 1000.0 / ms

    companion object {
        const val DOWNLOAD_BYTES = 8 * 1024 * 1024
        const val UPLOAD_BYTES = 4 * 1024 * 1024
    }
}
