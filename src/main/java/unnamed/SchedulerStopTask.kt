/*
 * Stops a data scheduler in two phases: a bounded buffer flush, then finalization. Finalization
 * happens only if no restart occurred meanwhile, which is detected by comparing the stored
 * generation number.
 */
package unnamed

import kotlinx.coroutines.withTimeout

class SchedulerStopTask(private val scheduler: DataScheduler, private val generation: Int) {
    suspend fun run() {
        try {
            // On timeout, withTimeout throws a CancellationException subclass, which the catch
            // below logs, and the stop continues.
            withTimeout(5000) {
                scheduler.flushBuffers()
            }
        } catch (e: Exception) {
            AppLog.warn(scheduler.logTag, "Flush buffers timeout on stop: " + e.message)
        }
        // A start during the flush changes the generation or sets running, and the new run's jobs
        // are then left alone.
        if (generation == scheduler.generation && !scheduler.running) {
            scheduler.cancelActiveJobs()
            AppLog.info(scheduler.logTag, "Data scheduler stopped")
        } else {
            AppLog.warn(scheduler.logTag, "Stop finalization skipped: scheduler was restarted during flush")
        }
    }
}
