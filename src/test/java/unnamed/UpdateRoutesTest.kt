package unnamed

import com.garmevel.service.StartedApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateRoutesTest {
    private val standin = UpdateStandin()
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(standin.prefs)
    }

    @After
    fun stop() {
        UpdateGuard.inProgress.set(false)
        app.stop()
        standin.stop()
    }

    private fun field(body: String, key: String) = Json.parseToJsonElement(body).jsonObject[key]!!.jsonPrimitive.content

    @Test
    fun checkFindsTheNewerVersionAndTheUpdateRunReachesTheInstaller() {
        val check = app.post("/api/update/check", "{}")
        assertEquals("true", field(check, "has_update"))
        assertEquals("0.2.0", field(check, "latest_version"))

        app.post("/api/update/update", "{}")
        var status = ""
        for (i in 0 until 50) {
            status = app.api("GET", "/api/update/status").second
            if (field(status, "state") != "downloading") break
            Thread.sleep(100)
        }
        assertEquals(status, "installing", field(status, "state"))
        assertTrue(status, field(status, "apk_path").endsWith("update/app.apk"))
    }

    @Test
    fun verifyRefusesAMissingPathAndANonApk() {
        assertEquals(400, app.api("POST", "/api/update/verify", "{}").first)
        val (code, body) = app.api("POST", "/api/update/verify", """{"apk_path":"stubs/update_standin.py"}""")
        assertEquals(200, code)
        assertEquals("false", field(body, "ok"))
    }
}
