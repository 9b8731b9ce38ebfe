package unnamed

import com.garmevel.service.StartedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An encrypted backup exported, inspected and restored through /api/backup. */
@RunWith(RobolectricTestRunner::class)
class BackupRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(mapOf("sms_code_cleanup_hours" to 24))
    }

    @After
    fun stop() = app.stop()

    private fun bytes(path: String, body: ByteArray, headers: Map<String, String> = emptyMap()) = app.bytes("POST", path, body, headers)

    @Test
    fun anEncryptedExportIsInspectedAndRestored() {
        val pass = mapOf("Content-Type" to "application/json")
        val (code, archive) = bytes("/api/backup/export", """{"passphrase":"correct horse battery","client_web":{"theme":"dark"}}""".toByteArray(), pass)
        assertEquals(200, code)
        val key = mapOf("X-Backup-Passphrase" to "correct horse battery")
        val inspect = String(bytes("/api/backup/inspect", archive, key).second)
        assertTrue(inspect, inspect.contains("\"encrypted\":true") && inspect.contains("\"path\":\"client/web.json\""))

        app.post("/api/backup/source", """{"passphrase":"another passphrase"}""")
        val restored = String(bytes("/api/backup/restore?mode=replace", archive, key).second)
        assertTrue(restored, restored.contains("\"applied\":[\"core/settings.json\"") && restored.contains("\"client_web\":{\"theme\":\"dark\"}"))
        assertEquals("""{"source_id":"","passphrase_set":false}""", app.api("GET", "/api/backup/state").second)
    }

    @Test
    fun refusesAShortPassphraseAPlainExportWithoutAckAndAWrongPassphrase() {
        assertEquals(400, app.api("POST", "/api/backup/export", """{"passphrase":"short"}""").first)
        assertEquals(400, app.api("POST", "/api/backup/export", """{"encrypted":false}""").first)
        assertEquals(400, app.api("POST", "/api/backup/source", """{"source_id":"nas"}""").first)
        val archive = bytes("/api/backup/export", """{"passphrase":"correct horse battery"}""".toByteArray(), mapOf("Content-Type" to "application/json")).second
        val (code, body) = bytes("/api/backup/inspect", archive, mapOf("X-Backup-Passphrase" to "wrong passphrase!!"))
        assertEquals(String(body), 400, code)
    }
}
