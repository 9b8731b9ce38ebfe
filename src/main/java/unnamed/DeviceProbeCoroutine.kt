package unnamed

import kotlinx.coroutines.CoroutineScope
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation

/** A probe block that a coroutine runs: kind 3 asks [target] (a URL) and is true when it answers 2xx or 3xx. */
class DeviceProbeCoroutine(
    private val target: Any?,
    private val continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = when (kind) {
        3 -> {
            val connection = (target as URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 1000
            connection.readTimeout = 1000
            try {
                connection.responseCode in 200..399
            } finally {
                connection.disconnect()
            }
        }
        else -> throw IllegalArgumentException("device probe kind $kind")
    }
}
