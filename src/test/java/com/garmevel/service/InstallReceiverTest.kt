package com.garmevel.service

import android.content.ComponentName
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AdbShell
import java.io.File
import java.util.concurrent.TimeUnit

/** The install broadcast, sent to the manifest's receiver as the ADB shell sends it, runs the install and publishes its result. */
@RunWith(RobolectricTestRunner::class)
class InstallReceiverTest {
    @get:Rule val tmp = TemporaryFolder()

    @After
    fun restore() {
        AdbShell.tmpDir = "/data/local/tmp"
    }

    @Test
    fun theBroadcastRunsTheInstallAndPublishesWhyItFailed() {
        AdbShell.tmpDir = tmp.root.path
        AdbShell.adbPath = null
        AdbShell.adbConnected = false
        val app = RuntimeEnvironment.getApplication()
        val install = Intent().setComponent(ComponentName(app, InstallReceiver::class.java))
            .putExtra(InstallReceiver.EXTRA_PATH, File(tmp.root, "update.apk").path)
        app.sendBroadcast(install)
        ShadowLooper.idleMainLooper()
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<InstallReceiver>().single()
        shadowOf(shadowOf(receiver).originalPendingResult).future.get(10, TimeUnit.SECONDS)
        // No adb binary under files/shell on this machine: the install fails at the ADB connect.
        val result = File(tmp.root, InstallReceiver.RESULT_FILE).readText()
        assertEquals("FAILED:ensureConnected exception: Cannot run program", result.substringBefore(" \""))
    }
}
