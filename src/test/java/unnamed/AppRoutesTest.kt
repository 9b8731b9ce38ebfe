package unnamed

import com.garmevel.service.StartedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/apps over the package manager, as the started app serves it. */
@RunWith(RobolectricTestRunner::class)
class AppRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() {
        UpdateGuard.inProgress.set(false)
        app.stop()
    }

    @Test
    fun listsTheInstalledAppsAndAPackagesStatus() {
        val list = app.api("GET", "/api/apps?filter=user").second
        assertTrue(list, list.contains("\"packageName\":\"com.garmevel\"") && list.contains("\"root\":{"))
        assertEquals("""{"success":true,"message":"enabled"}""", app.post("/api/apps/status", """{"packageName":"com.garmevel"}"""))
    }

    @Test
    fun refusesABlankNameAnUnknownPackageAndRemovalDuringAnUpdate() {
        assertEquals(400, app.api("POST", "/api/apps/freeze", """{"packageName":" "}""").first)
        assertEquals(500, app.api("POST", "/api/apps/status", """{"packageName":"no.such.app"}""").first)
        UpdateGuard.inProgress.set(true)
        assertEquals(409, app.api("POST", "/api/apps/remove", """{"packageName":"com.garmevel"}""").first)
    }
}
