package unnamed

import com.garmevel.service.StartedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The web front end's update from the update stand-in, served at GET /, then rolled back. */
@RunWith(RobolectricTestRunner::class)
class WebUpdateTest {
    private val standin = UpdateStandin()
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(standin.prefs)
    }

    @After
    fun stop() {
        app.stop()
        standin.stop()
    }

    @Test
    fun updateServesTheNewFrontEndAndRollbackTheBundledOne() {
        assertTrue(app.post("/api/web/check", "{}").contains("\"has_update\":true"))
        assertTrue(app.post("/api/web/update", "{}").contains("\"state\":\"done\""))
        assertTrue(app.http("GET", "/", null).second.contains("web front end 2.0.0"))
        assertEquals("""{"version":"2.0.0","override":true}""", app.api("GET", "/api/web/version").second)

        assertEquals("""{"success":true,"version":"bundled"}""", app.post("/api/web/rollback", "{}"))
        assertTrue(app.http("GET", "/", null).second.contains("服务状态"))
    }

    @Test
    fun anUnreachableSourceIsABadGateway() {
        standin.stop()
        Thread.sleep(200)
        assertEquals(502, app.api("POST", "/api/web/check", "{}").first)
    }
}
