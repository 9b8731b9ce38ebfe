/*
 * Runs one of several background loops against a DataScheduler, chosen by stage: 0 to 9 each
 * select a loop, and any other value runs the alert-state loop. Each loop repeats a check,
 * collection or maintenance step until the given scope stops being active. Loops are paced by
 * fixed or preference-driven delays, by the client connection count, or by awaiting a signal.
 * Stage 3 shares lastFlushTime, lastSnapshotTime and flushJob with the flush machinery on the
 * service.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WatchdogLoop(private val stage: Int, private val service: DataScheduler) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (stage) {
            0 -> {
                while (true) {
                    // isActive is checked only at the top of each pass; a cancelled delay also
                    // ends the loop by throwing CancellationException.
                    if (!scope.isActive) return
                    service.checkDeviceEvents()
                    // The seconds value is clamped before conversion, for example a stored 5
                    // becomes 15, giving 15000 ms; missing settings or prefs give 60 s.
                    delay((service.settings?.prefs?.getInt("monitor_device_event_check_sec", 60) ?: 60).coerceIn(15, 600).toLong() * 1000)
                }
            }

            1 -> {
                while (true) {
                    if (!scope.isActive) return
                    service.checkLocalAlerts()
                    // Allowed range is 5 to 300 seconds, with 15 used when no value is stored or
                    // settings are absent.
                    delay((service.settings?.prefs?.getInt("monitor_alert_scan_sec", 15) ?: 15).coerceIn(5, 300).toLong() * 1000)
                }
            }

            2 -> {
                while (true) {
                    if (!scope.isActive) return
                    // Sleeping first means the first cleanup runs an hour after start, not
                    // immediately.
                    delay(3_600_000)
                    DataScheduler.cleanOldData(service)
                }
            }

            3 -> {
                // Restarts the flush loop when no flush happened for more than three flush
                // intervals, at most once every 5 minutes.
                while (true) {
                    if (!scope.isActive) return
                    delay(60_000)
                    val lastCpu = service.lastFlushTime
                    // Zero means no flush has been recorded yet, so the check is skipped.
                    if (lastCpu != 0L) {
                        val sinceFlushMs = System.currentTimeMillis() - lastCpu
                        // With a 10000 ms interval the threshold is 30000 ms, so 31 s without a
                        // flush counts as stalled.
                        val threshold = service.getFlushIntervalMs().toLong() * 3
                        if (sinceFlushMs > threshold) {
                            val now = System.currentTimeMillis()
                            // Here lastSnapshotTime holds the time of the last restart; it is set
                            // before restarting so the next attempt waits the full 300000 ms.
                            if (now - service.lastSnapshotTime >= 300_000L) {
                                service.lastSnapshotTime = now
                                val flushIntervalMs = service.getFlushIntervalMs()
                                val flushAlive = service.flushJob?.isActive == true
                                AppLog.info(
                                    service.logTag,
                                    "Diag: flush 停摆 ${sinceFlushMs}ms（> 3×${flushIntervalMs}ms，协程存活=$flushAlive），正在重启 flush 循环"
                                )
                                // The old job is cancelled first so the new loop takes its place
                                // rather than running alongside it.
                                service.flushJob?.cancel()
                                service.flushJob = service.scheduler.launch { FlushLoop(true, service)(this) }
                            }
                        }
                    }
                }
            }

            4 -> {
                while (true) {
                    if (!scope.isActive) return
                    // The secondary source is polled only while at least one WebSocket client is
                    // connected.
                    if (service.webSocket.connectionCount > 0) service.secondarySource.invoke()
                    delay(60_000)
                }
            }

            5 -> {
                while (true) {
                    if (!scope.isActive) return
                    // This loop has no delay of its own; its pace comes only from the calls inside
                    // it.
                    service.collectCpu()
                    service.collectMemory()
                    service.runPriorityCollectors(Priority.HIGH, service.dispatcher, true)
                }
            }

            6 -> {
                while (true) {
                    if (!scope.isActive) return
                    service.collectSignal()
                    service.collectNetwork()
                    service.runPriorityCollectors(Priority.MEDIUM, service.eventChannel, false)
                }
            }

            7 -> {
                while (true) {
                    if (!scope.isActive) return
                    service.collectGoformTraffic()
                    // Waiting on the notifier makes each collection follow a signal instead of a
                    // timer.
                    service.notifier.value.awaitNext()
                }
            }

            8 -> {
                while (true) {
                    if (!scope.isActive) return
                    service.collectWifi()
                    // Polls every 5 s while any client is connected, otherwise every 15 s.
                    val interval = if (service.webSocket.connectionCount > 0) 5_000L else 15_000L
                    delay(interval)
                }
            }

            9 -> {
                while (true) {
                    if (!scope.isActive) return
                    service.collectBattery()
                    // The next battery read waits for the next signal from batteryBuffer.
                    service.batteryBuffer.value.awaitNext()
                }
            }

            else -> {
                // Stage 10: periodic alert state check
                while (true) {
                    if (!scope.isActive) return
                    delay(300_000) // Every 5 minutes
                    // When alertState is null the call is skipped and the loop keeps sleeping.
                    service.alertState?.invoke()
                }
            }
        }
    }
}
