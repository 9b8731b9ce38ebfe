package unnamed

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The modem's AT command channel, a line-based TCP link at [host]:[port]: one command at a time,
 * its reply read up to the final OK or ERROR line or the timeout.
 */
class AtChannel(private val host: String, private val port: Int) {
    private val lock = Mutex()

    /** False after a send found no channel, until one succeeds. */
    @Volatile var available = true
        private set

    /** True while a command waits for its reply. */
    @Volatile var busy = false
        private set

    @Volatile private var lastError: String? = null
    @Volatile private var lastCommandAt = 0L

    /** The reply lines up to and including the final result; null on no channel or timeout. */
    suspend fun send(command: String, timeoutMs: Long): String? = lock.withLock {
        busy = true
        try {
            withContext(Dispatchers.IO) { exchange(command, timeoutMs) }
        } finally {
            busy = false
        }
    }

    private fun exchange(command: String, timeoutMs: Long): String? {
        val deadline = System.currentTimeMillis() + timeoutMs
        var connected = false
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs.toInt())
                connected = true
                socket.getOutputStream().apply { write("$command\r\n".toByteArray()); flush() }
                val reader = socket.getInputStream().bufferedReader()
                val lines = ArrayList<String>()
                while (true) {
                    val left = deadline - System.currentTimeMillis()
                    if (left <= 0) throw SocketTimeoutException("no final result in ${timeoutMs}ms")
                    socket.soTimeout = left.toInt()
                    val line = reader.readLine() ?: break
                    if (line.isBlank()) continue
                    lines += line.trim()
                    if (line.trim() == "OK" || line.trim() == "ERROR" || line.trim().startsWith("+CME ERROR")) break
                }
                available = true
                lastError = null
                lastCommandAt = System.currentTimeMillis()
                return lines.joinToString("\n")
            }
        } catch (e: IOException) {
            available = connected
            lastError = e.message
            AppLog.warn("AtChannel", "$command failed: ${e.message}")
            return null
        }
    }

    fun status(): Map<String, Any?> = mapOf(
        "connected" to available,
        "busy" to busy,
        "endpoint" to "$host:$port",
        "last_command_at" to lastCommandAt,
        "last_error" to lastError,
    )

    fun statusInfo(): Map<String, Any?> = status()
}
