package unnamed

import com.garmevel.service.StartedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/shell runs a command in the app's shell as the started app serves it. */
@RunWith(RobolectricTestRunner::class)
class ShellRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    @Test
    fun aCommandsOutputAndExitCode() {
        val body = app.post("/api/shell/exec", """{"command":"echo hello; exit 3"}""")
        assertTrue(body, body.startsWith("""{"ok":false,"exit_code":3,"stdout":"hello","stderr":"","as_root":false,"""))
    }

    @Test
    fun refusesABlankCommandAndRootWithoutAdb() {
        assertEquals(400, app.api("POST", "/api/shell/exec", """{"command":"  "}""").first)
        assertEquals(503, app.api("POST", "/api/shell/exec", """{"command":"id","as_root":true}""").first)
    }
}
