package com.garmevel.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.AdbShell
import unnamed.MultiTaskRunnable
import java.io.File

/**
 * Installs the APK that a broadcast names in its extra "path", sent over the ADB shell as
 * `am broadcast -n com.garmevel/.service.InstallReceiver --es path /path/to/app.apk`. goAsync keeps the
 * broadcast open while MultiTaskRunnable installs on its own thread; the result goes to [RESULT_FILE].
 */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val path = intent.getStringExtra(EXTRA_PATH) ?: return
        Thread(MultiTaskRunnable(context.applicationContext, path, this, goAsync())).start()
    }

    companion object {
        const val EXTRA_PATH = "path"

        /** Under the ADB shell's tmpDir, beside the pending-install record, where the shell that sent the broadcast reads it. */
        const val RESULT_FILE = "ufi_install_result.txt"

        /** Read by code that needs the receiver class initialised first. */
        @JvmField val initToken = 0

        /** Writes the install's result ("SUCCESS" or "FAILED:..."), replacing the last one. */
        @JvmStatic
        fun publishResult(result: String) {
            File(AdbShell.tmpDir, RESULT_FILE).writeText(result)
        }
    }
}
