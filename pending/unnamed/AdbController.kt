/*
 * Starts an ADB channel by running connectAdb on the IO dispatcher against the adb binary path
 * under the app's files directory. It records the attempt's outcome in two volatile flags. It then
 * replaces any running monitor coroutine with a new one in the controller's own IO scope.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdbController(private val context: Context) {
    /**
     * Set after any start attempt completes, even a failed one; connected holds that attempt's
     * result.
     */
    @Volatile private var started = false
    @Volatile private var connected = false
    private var channelJob: Job? = null
    /**
     * SupervisorJob keeps one failing monitor child from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 启动 ADB 通道
     *
     * @return 是否连接成功
     */
    suspend fun startAdbChannel(port: Int): Boolean {
        AppLog.info("AdbController", "Starting ADB channel on port $port")
        val res = File(context.filesDir, "shell/adb").absolutePath
        val retVal = withContext(Dispatchers.IO) {
            connectAdb(res, context)
        }
        started = true
        connected = retVal
        if (retVal) {
            SystemClock.elapsedRealtime()
        }
        // The previous monitor is cancelled before a new one starts, and the monitor is launched
        // even when connectAdb returned false.
        channelJob?.cancel()
        channelJob = null
        channelJob = scope.launch {
            monitorAdbChannel(this@AdbController)
        }
        AppLog.info("AdbController", "ADB channel started on port $port, connected=$retVal")
        return retVal
    }
}
