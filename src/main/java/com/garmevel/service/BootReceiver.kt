package com.garmevel.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AdbController
import unnamed.AdbShell
import unnamed.handleBoot
import unnamed.recoverInstallAtBoot
import java.io.File

/** On BOOT_COMPLETED: keeps the broadcast open (goAsync) while handleBoot runs in a coroutine and finishes it. */
class BootReceiver : BroadcastReceiver() {
    val tag = "BootReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch { handleBoot(this@BootReceiver, context, pendingResult) }
    }

    companion object {
        /** Written by the self-update before it installs: APK path, version, lowercase sha256, "2". */
        const val PENDING_INSTALL = "/data/local/tmp/ufi_pending_install.txt"

        /** The device's adbd, which the ADB shell reaches on localhost. */
        const val ADB_PORT = 5555

        /** Starts the ADB channel (the adb binary under files/shell, connected to localhost:5555) and its monitor. */
        @JvmStatic
        suspend fun bootstrapAdb(receiver: BootReceiver, context: Context) {
            if (!AdbController.get(context).startAdbChannel(ADB_PORT)) throw IllegalStateException(AdbShell.adbError)
        }

        /** Installs the APK an interrupted self-update left; the record is removed first, so each one is tried once. */
        @JvmStatic
        suspend fun recoverPendingInstall(receiver: BootReceiver, context: Context) {
            val file = File(PENDING_INSTALL)
            if (!file.exists()) return
            val apkPath = file.readLines().firstOrNull().orEmpty().trim()
            file.delete()
            if (!File(apkPath).isFile) throw IllegalStateException("pending APK missing: $apkPath")
            recoverInstallAtBoot(context, apkPath, receiver)
        }
    }
}
