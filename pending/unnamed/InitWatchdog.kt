/*
 * Runs two polling waits around service startup. One tracks elapsed initialization time and ends
 * the process once a deadline passes. The other waits for the aria2 RPC client before restoring
 * tasks that were active earlier. Both suspend through delay instead of blocking a thread.
 */
package unnamed

import android.os.Process
import android.os.SystemClock
import com.garmevel.service.BackendService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class InitWatchdog {
    // 初始化看门狗：每 15 秒检查一次，超过 120 秒仍未完成就记日志、提示用户并结束进程。
    internal suspend fun watchInitialization(scope: CoroutineScope, service: BackendService, startTime: Long) {
        while (scope.isActive) {
            delay(15000L)
            // startTime must come from SystemClock.elapsedRealtime for this difference to be
            // meaningful.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            // Checks run only every 15 seconds, so the kill happens at the first tick at or past
            // 120 seconds, for example the eighth tick when startTime is the moment the loop
            // begins.
            if (elapsed >= 120000L) {
                val secs = elapsed / 1000
                AppLog.warn(service.tag, "component init timed out after ${secs}s — killing process to recover", null)
                service.setStatus("初始化超时，正在重启服务…")
                // Components are stopped before the process is killed.
                service.stopAll()
                Process.killProcess(Process.myPid())
                return
            }
            AppLog.debug(service.tag, "still initializing components (${elapsed / 1000}s elapsed)")
            service.setStatus("正在初始化组件…（已 ${elapsed / 1000}s）")
        }
    }

    internal suspend fun resumePaused(manager: Aria2Manager, activeBefore: List<String>) {
        // 有上限地等待 aria2 RPC 就绪；仍未就绪就不去恢复任务。
        val resumeDeadline = 15_000L
        var resumeWaited = 0L
        // Polls every 500 ms for up to 15 seconds. resumeWaited counts sleeps rather than real
        // time, so the actual wait can run longer.
        while (!manager.client.isReady() && resumeWaited < resumeDeadline) {
            kotlinx.coroutines.delay(500)
            resumeWaited += 500
        }
        if (!manager.client.isReady()) {
            AppLog.warn(
                "DownloadManager",
                "resume: aria2 not ready after ${resumeWaited}ms, ${activeBefore.size} task(s) stay paused",
                null,
            )
        } else {
            // Ids missing from tasks are skipped. gid and errorMessage are cleared before each
            // restore, and state is saved once after all restores.
            activeBefore.mapNotNull { manager.tasks[it] }.forEach {
                it.gid = null
                it.errorMessage = null
                manager.restoreTask(it.id)
            }
            manager.saveState()
            AppLog.info("DownloadManager", "download background resumed (${activeBefore.size} task(s) restored)")
        }
    }
}
