/*
 * Runs the monitor's background work as separate loops, each meant to be launched in its own
 * coroutine because none returns until its scope is cancelled. Each loop checks isActive before
 * every pass, and cancellation during a delay ends the loop there. Intervals read from prefs are
 * fetched again on every pass, so a changed setting applies from the next wait.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private class PeriodicJob(private val monitor: Monitor) {

    /**
     * Scans alerts while the scope is active, waiting the configured interval
     * (seconds, clamped to 5..300, default 15) between scans.
     */
    suspend fun CoroutineScope.alertScanLoop() {
        while (isActive) {
            monitor.scanAlerts()
            // Scanning happens before the first wait. A null config or prefs gives 15, and a
            // stored 2 is raised to 5, which gives a 5000 ms delay.
            val intervalSec = monitor.config?.prefs?.getInt("monitor_alert_scan_sec", 15)?.coerceIn(5, 300) ?: 15
            delay(intervalSec * 1000L)
        }
    }

    suspend fun CoroutineScope.trimHistoryLoop() {
        while (isActive) {
            // The first trim runs one hour after start, not immediately.
            delay(3600 * 1000L)
            monitor.trimHistory()
        }
    }

    suspend fun CoroutineScope.flushLoop() {
        while (isActive) {
            val intervalSec = monitor.config?.prefs?.getInt("monitor_flush_interval_sec", 30)?.coerceIn(5, 300) ?: 30
            delay(intervalSec * 1000L)
            monitor.flushStats()
        }
    }

    suspend fun CoroutineScope.heartbeatLoop() {
        while (isActive) {
            // Heartbeats are skipped while no connection is open, but the one-minute wait still
            // applies.
            if (monitor.connectivity.getConnectionCount() > 0) {
                monitor.heartbeat()
            }
            delay(60 * 1000L)
        }
    }

    suspend fun CoroutineScope.highPriorityLoop() {
        // There is no delay between passes, so the loop's pace depends entirely on how long the
        // poll, drain and enqueue calls take.
        while (isActive) {
            monitor.pollHighPriority()
            monitor.drainHighPriority()
            monitor.enqueue(Priority.HIGH, monitor.highQueue)
        }
    }

    suspend fun CoroutineScope.mediumPriorityLoop() {
        // Same cycle as highPriorityLoop, applied to the medium queue.
        while (isActive) {
            monitor.pollMediumPriority()
            monitor.drainMediumPriority()
            monitor.enqueue(Priority.MEDIUM, monitor.mediumQueue)
        }
    }

    suspend fun CoroutineScope.signalLoop() {
        while (isActive) {
            monitor.pollSignal()
            delay(15 * 1000L)
        }
    }

    suspend fun CoroutineScope.connectionsLoop() {
        while (isActive) {
            monitor.pollConnections()
            // Poll faster while a connection is open
            val interval = if (monitor.connectivity.getConnectionCount() > 0) 5 * 1000L else 15 * 1000L
            delay(interval)
        }
    }

    suspend fun CoroutineScope.networkLoop() {
        while (isActive) {
            monitor.checkNetwork()
            delay(30 * 1000L)
        }
    }

    suspend fun CoroutineScope.deviceEventLoop() {
        while (isActive) {
            monitor.checkDeviceEvents()
            // Clamped to 15..600 seconds, a wider range than the other configurable loops.
            val intervalSec = monitor.config?.prefs?.getInt("monitor_device_event_check_sec", 60)?.coerceIn(15, 600) ?: 60
            delay(intervalSec * 1000L)
        }
    }

}
