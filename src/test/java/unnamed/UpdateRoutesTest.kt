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

    /** Starts an update run and returns the status once it has left idle and downloading, and the status from before the run. */
    private fun runUpdate(): String {
        val before = app.api("GET", "/api/update/status").second
        app.post("/api/update/update", "{}")
        var status = ""
        for (i in 0 until 150) {
            status = app.api("GET", "/api/update/status").second
            if (status != before && field(status, "state") !in setOf("idle", "downloading")) break
            Thread.sleep(100)
        }
        return status
    }

    @Test
    fun checkFindsTheNewerVersionAndTheUpdateRunReachesTheInstaller() {
        val check = app.post("/api/update/check", "{}")
        assertEquals("true", field(check, "has_update"))
        assertEquals("0.2.0", field(check, "latest_version"))

        val status = runUpdate()
        // The run has handed the APK to the installer: still installing, or already reported done.
        assertTrue(status, field(status, "state") in setOf("installing", "done"))
        assertTrue(status, field(status, "apk_path").endsWith("update/app.apk"))
    }

    @Test
    fun anUploadedApkIsVerified() {
        val apk = java.net.URL("http://127.0.0.1:${standin.port}/app.apk").readBytes()
        val (code, body) = app.upload("/api/update/upload", "file", "app.apk", apk)
        assertEquals(body, 200, code)
        val verified = app.post("/api/update/verify", """{"apk_path":"${field(body, "apk_path")}"}""")
        assertTrue(verified, verified.startsWith("""{"ok":true,"status":{"state":"verifying""""))
    }

    @Test
    fun refusesAMissingPathANonApkAndAnUploadDuringAnUpdate() {
        assertEquals(400, app.api("POST", "/api/update/verify", "{}").first)
        val (code, body) = app.upload("/api/update/upload", "file", "app.apk", "not a zip".toByteArray())
        assertEquals(400, code)
        assertEquals("INVALID_PACKAGE", field(body, "code"))
        runUpdate()
        assertEquals(409, app.api("POST", "/api/update/upload", "{}").first)
    }
}
