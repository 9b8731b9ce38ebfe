/*
 * Sends one "download" notification for a task, choosing WARNING or INFO from the warning flag.
 * The task's id and error are placed in the extra map along with the given name and status, and a
 * missing error becomes an empty string.
 */
package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import java.util.concurrent.CancellationException

class DownloadNotifyTask(private val notifier: suspend (NotifyEvent) -> kotlin.Unit, private val warning: Boolean, private val title: String, private val message: String, private val task: DownloadTask2, private val taskName: String, private val taskStatus: String) {
    suspend fun run() {
        try {
            this.notifier.invoke(NotifyEvent(
                scene = "download",
                level = if (this.warning) NotifyLevel.WARNING else NotifyLevel.INFO,
                title = this.title,
                body = this.message,
                extra = mapOf(
                    Pair("task_id", this.task.id),
                    Pair("name", this.taskName),
                    Pair("status", this.taskStatus),
                    Pair("error", this.task.error ?: "")
                )
            ))
        } catch (c: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops.
            throw c
        } catch (e: Exception) {
            // Any other failure is only logged, so a failed notification never fails the caller.
            AppLog.warn("DownloadManager", "download notify failed: " + e.message)
        }
    }
}
