/*
 * Runs the boot steps in a fixed order: ADB bootstrap, pending install recovery, keepalive
 * deployment, then the backend service start. Each step has its own try, so a failure is logged
 * and the later steps still run. recoverInstallAtBoot installs the package at the given path and
 * logs its success flag and message.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context

import com.garmevel.service.BootReceiver

suspend fun handleBoot(
    receiver: BootReceiver,
    context: Context,
    pendingResult: BroadcastReceiver.PendingResult
) {
    val tag = receiver.tag
    try {
        BootReceiver.bootstrapAdb(receiver, context.applicationContext)
    } catch (e: Exception) {
        AppLog.warn(tag, "ADB bootstrap at boot failed (non-fatal): " + e.message)
    }
    try {
        BootReceiver.recoverPendingInstall(receiver, context)
    } catch (e: Exception) {
        AppLog.error(tag, "Pending install recovery failed: " + e.message, null)
    }
    try {
        KeepaliveManager.instance.deploy(context)
    } catch (e: Exception) {
        AppLog.error(tag, "Keepalive deploy failed (non-fatal): " + e.message, null)
    }
    try {
        ServiceLauncher.start(context)
        AppLog.info(tag, "BackendService start requested")
    } catch (e: Exception) {
        AppLog.error(tag, "BackendService start failed: " + e.message, null)
    }
    // Reached after all four steps whatever their outcome, since each step catches Exception, and
    // this ends the broadcast's pending result.
    pendingResult.finish()
}

suspend fun recoverInstallAtBoot(context: Context, packagePath: String, receiver: BootReceiver) {
    val tag = receiver.tag
    try {
        val result = InstallHelper(context.applicationContext).install(packagePath, true)
        AppLog.info(tag, "Boot recovery install result: success=" + result.success + " (" + result.message + ")")
    } catch (e: Exception) {
        AppLog.error(tag, "Boot recovery install failed: " + e.message, null)
    }
}
