package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Polls aria2 every 1.5 s until the scope is no longer active. */
suspend fun Aria2Manager.pollLoop(scope: CoroutineScope) {
        // Checked only between rounds, so a poll already running finishes before the loop sees the
        // scope end.
        while (scope.isActive) {
            // Cancellation is caught before the generic handler so it stops the loop instead of
            // being logged and retried.
            try { poll() }
            catch (e: CancellationException) { return }
            catch (e: Exception) { logWithDetail("aria2 poll error (retry in 1500ms): ", e.message, "DownloadManager") }
            // Also reached after a failure, so errors are retried at the normal pace.
            delay(1500)
        }
    }

/** Runs the smart throttle check every 10 s until the scope is no longer active. */
suspend fun Aria2Manager.throttleLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            try { checkThrottle() }
            catch (e: CancellationException) { return }
            catch (e: Exception) { logWithDetail("Smart throttle check error: ", e.message, "DownloadManager") }
            delay(10_000)
        }
    }
