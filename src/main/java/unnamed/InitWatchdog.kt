/*
 * Runs while components initialize and periodically checks the elapsed time against a deadline.
 * Progress is shown through the service status. On timeout it stops the service and kills its own
 * process so it can recover.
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
            // startTime must come from SystemClock.elapsedRealtime for this difference to mean
            // anything.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            // Checks fall roughly 15 seconds apart, so for example one at 120.4 s gives secs 120.
            if (elapsed >= 120000L) {
                val secs = elapsed / 1000
                AppLog.warn(service.tag, "component init timed out after ${secs}s — killing process to recover", null)
                service.setStatus("初始化超时，正在重启服务…")
                // The user-facing status is set and stopAll runs before the kill, because nothing
                // runs in this process after killProcess.
                service.stopAll()
                Process.killProcess(Process.myPid())
                return
            }
            AppLog.debug(service.tag, "still initializing components (${elapsed / 1000}s elapsed)")
            service.setStatus("正在初始化组件…（已 ${elapsed / 1000}s）")
        }
    }
}
