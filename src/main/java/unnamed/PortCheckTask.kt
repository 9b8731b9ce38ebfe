/*
 * Settings-screen jobs that each do their work where they are called and then hand the outcome to
 * the activity's UI thread through runOnUiThread. The port check tries to bind a server socket,
 * the clear and reset jobs wipe stored lists and preferences, and the probe sends a HEAD request
 * to the configured host and port.
 */
package unnamed

import com.garmevel.SettingsActivity
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

class PortCheckTask(val activity: SettingsActivity, val n: Int) : Runnable {
    override fun run() {
        // 能绑定该端口即视为可用
        val ok = try { ServerSocket(n).close(); true } catch (e: Throwable) { false }
        activity.runOnUiThread(PortResultTask(ok, n, activity))
    }
}

class ClearBlacklistJob(val activity: SettingsActivity) {
    suspend fun run() {
        // A throwing clear() becomes -1, so the UI task can tell a failure apart from a real
        // count.
        val count = runCatching { activity.blacklist.value.clear() }.getOrDefault(-1)
        activity.runOnUiThread(ClearBlacklistTask(count, activity))
    }
}

class ApprovalNotifier(
    private val activity: SettingsActivity,
    private val portNumber: Int,
    private val host: String
) {

    suspend fun resetSettings() {
        // The steps stop at the first throw, which leaves later stores untouched, and
        // showResetError gets null only when all three steps finished.
        val error: Throwable? =
            try {
                activity.pairingService.value.registry.clear()
                activity.blacklist.value.clear()
                activity.settings.prefs.edit().clear().apply()
                null
            } catch (e: Throwable) {
                e
            }
        activity.runOnUiThread {
            activity.showResetError(error)
        }
    }

    suspend fun probeHost() {
        val result =
            runCatching {
                val url = URL(
                    if (portNumber == 80) "http://$host" else "http://$host:$portNumber"
                )
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 1500
                    connection.readTimeout = 1500
                    connection.requestMethod = "HEAD"
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0")
                    // The status code is the success value, a network error ends up in the failed
                    // Result, and the connection is disconnected either way.
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            }
        this.activity.runOnUiThread {
            this.activity.showProbeResult(result)
        }
    }

}
