package unnamed

import android.content.Context
import android.os.SystemClock
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdbController(private val context: Context) {
    @Volatile private var started = false
    @Volatile private var connected = false
    private var channelJob: Job? = null
    /**
     * The SupervisorJob keeps a failed monitor from cancelling the scope.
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
        // This is set even when the connection fails; connected records the actual result.
        started = true
        connected = retVal
        if (retVal) {
            SystemClock.elapsedRealtime()
        }
        // Cancel any earlier monitor so repeated starts leave only one running.
        channelJob?.cancel()
        channelJob = null
        channelJob = scope.launch {
            monitorAdbChannel(this@AdbController)
        }
        AppLog.info("AdbController", "ADB channel started on port $port, connected=$retVal")
        return retVal
    }

    /** Points the ADB shell at [adbPath] and connects it to localhost:5555. */
    private fun connectAdb(adbPath: String, context: Context): Boolean {
        AdbShell.adbPath = adbPath
        return AdbShell.ensureAdbConnected()
    }

    /**
     * Every [MONITOR_INTERVAL_MS] asks adb for the channel's state; a channel that is no longer "device" is
     * reported to the ADB shell (so its next use reconnects instead of trusting the last success) and
     * connected again. Each change is logged.
     */
    private suspend fun monitorAdbChannel(controller: AdbController) {
        while (true) {
            delay(MONITOR_INTERVAL_MS)
            val adb = AdbShell.adbPath ?: continue
            var up = runAdb(adb, "get-state") == "device"
            if (!up) {
                AdbShell.adbConnected = false
                // adb keeps a lost device as "offline" and answers a new connect with "already connected", so
                // the stale device is dropped first.
                runAdb(adb, "disconnect")
                up = controller.connectAdb(adb, controller.context)
            }
            if (up != controller.connected) {
                AppLog.info("AdbController", if (up) "ADB channel up" else "ADB channel down: ${AdbShell.adbError}")
            }
            controller.connected = up
        }
    }

    /** Runs adb's [command] for localhost:5555 (get-state answers "device" while the channel works); adb's answer. */
    private fun runAdb(adb: String, command: String): String = try {
        val args = if (command == "get-state") listOf(adb, "-s", "localhost:5555", command) else listOf(adb, command, "localhost:5555")
        val pb = ProcessBuilder(args).redirectErrorStream(true)
        AdbShell.setAdbEnvironment(pb)
        val p = pb.start()
        val finished = p.waitFor(4, java.util.concurrent.TimeUnit.SECONDS)
        val out = AdbShell.readProcessOutput(p, 4096, 500L).trim()
        if (!finished) p.destroyForcibly()
        out
    } catch (e: Exception) {
        AdbShell.adbError = "$command exception: ${e.message}"
        ""
    }

    companion object {
        @JvmField var MONITOR_INTERVAL_MS = 30_000L

        @Volatile private var instance: AdbController? = null

        /** The one controller of the process, so the boot flow and the service share one monitor. */
        @JvmStatic
        fun get(context: Context): AdbController =
            instance ?: synchronized(this) { instance ?: AdbController(context.applicationContext).also { instance = it } }
    }
}
