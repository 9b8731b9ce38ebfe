/*
 * Sends a warning-level "tunnel" event for a failed tunnel through the supplied suspend callback;
 * callback exceptions are logged rather than thrown, but cancellation still propagates.
 */
package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import java.util.concurrent.CancellationException

suspend fun notifyTunnelFailure(
    notify: suspend (NotifyEvent) -> Unit,
    title: String,
    message: String,
    kind: String,
    name: String,
    attempts: Int,
    error: String
) {
    try {
        // Every extra is a string, so attempts is stringified (3 becomes "3") and status is always
        // "error".
        val data: Map<String, String> = mapOf(
            "kind" to kind,
            "name" to name,
            "status" to "error",
            "attempts" to attempts.toString(),
            "error" to error
        )
        notify(
            NotifyEvent(
                scene = "tunnel",
                level = NotifyLevel.WARNING,
                title = title,
                body = message,
                extra = data
            )
        )
    } catch (e: CancellationException) {
        // Caught before Exception, which would otherwise swallow coroutine cancellation as a
        // notify failure.
        throw e
    } catch (e: Exception) {
        AppLog.warn("TunnelManager", "tunnel notify failed: " + e.message)
    }
}
