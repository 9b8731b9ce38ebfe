package unnamed

import android.content.pm.PackageInstaller

/**
 * Follows an install that the update flow committed to the package installer: once the session is gone it
 * reads the installed version and finishes the update status. [kind] 1 is an app update.
 */
class InstallWatchRunnable(
    private val installer: PackageInstaller,
    private val apkPath: String,
    private val manager: UpdateManager,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val deadline = System.currentTimeMillis() + 10 * 60_000L
        while (System.currentTimeMillis() < deadline) {
            if (installer.getSessionInfo(manager.sessionId) == null) {
                manager.refreshResultFromLog()
                return
            }
            try {
                Thread.sleep(2_000)
            } catch (e: InterruptedException) {
                return
            }
        }
        manager.log("install watch (kind=$kind) timed out for $apkPath")
    }
}
