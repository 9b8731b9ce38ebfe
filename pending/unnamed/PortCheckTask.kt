package unnamed

import com.garmevel.SettingsActivity
import java.net.ServerSocket

/**
 * Any bind failure counts as unavailable, including a port outside 0..65535.
 */
class PortCheckTask(val activity: SettingsActivity, val n: Int) : Runnable {
    override fun run() {
        // 能绑定该端口即视为可用
        val ok = try { ServerSocket(n).close(); true } catch (e: Throwable) { false }
        activity.runOnUiThread(PortResultTask(ok, n, activity))
    }
}

class ClearBlacklistTask(val activity: SettingsActivity) {
    suspend fun run() {
        // A count of -1 tells the UI the blacklist could not be read.
        val count = runCatching { activity.blacklist.value.count() }.getOrDefault(-1)
        activity.runOnUiThread(ClearBlacklistUiTask(count, activity))
    }
}
