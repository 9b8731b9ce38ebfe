package unnamed

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.Socket
import java.nio.file.Files

/**
 * The ADB channel through this machine's adb (Debian's package) to the stand-in adbd on localhost:5555:
 * the start connects it, the monitor reports the channel down once the device goes away and up when it is back.
 */
@RunWith(RobolectricTestRunner::class)
class AdbControllerTest {
    @get:Rule val tmp = TemporaryFolder()
    private var adbd: Process? = null

    @After
    fun stop() {
        adbd?.destroy()
        AdbShell.adbPath = null
        AdbShell.adbConnected = false
        AdbController.MONITOR_INTERVAL_MS = 30_000L
        // Lets a monitor round already under way end before the adb server goes.
        Thread.sleep(500)
        ProcessBuilder("adb", "kill-server").also { AdbShell.setAdbEnvironment(it) }.start().waitFor()
        AdbShell.tmpDir = "/data/local/tmp"
    }

    private fun waitFor(what: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) if (what()) return true else Thread.sleep(100)
        return false
    }

    @Test
    fun theStartConnectsAndTheMonitorReportsTheChannelDown() {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "shell").mkdirs()
        Files.createSymbolicLink(File(app.filesDir, "shell/adb").toPath(), File("/usr/bin/adb").toPath())
        AdbShell.tmpDir = tmp.root.path
        AdbShell.adbConnected = false
        AdbController.MONITOR_INTERVAL_MS = 300L
        adbd = ProcessBuilder("python3", "stubs/adbd_standin.py", "5555").inheritIO().start()
        assertTrue(waitFor { runCatching { Socket("127.0.0.1", 5555).close() }.isSuccess })

        assertTrue(runBlocking { AdbController(app).startAdbChannel(5555) })
        assertTrue(AdbShell.adbConnected)
        adbd!!.destroy()
        assertTrue(waitFor { !AdbShell.adbConnected })
        assertFalse(AdbShell.adbError.isNullOrEmpty())
        // The device back: the monitor connects the channel again.
        adbd = ProcessBuilder("python3", "stubs/adbd_standin.py", "5555").inheritIO().start()
        assertTrue(waitFor { AdbShell.adbConnected })
    }
}
