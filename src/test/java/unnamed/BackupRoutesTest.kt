package unnamed

import com.garmevel.service.StartedApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.UUID

/** An encrypted backup exported, inspected and restored through /api/backup. */
@RunWith(RobolectricTestRunner::class)
class BackupRoutesTest {
    private lateinit var app: StartedApp
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private lateinit var token: String

    @Before
    fun start() {
        app = StartedApp(mapOf("sms_code_cleanup_hours" to 24))
        app.api("GET", "/api/backup/state")
        AppConfig.instance!!.prefs.edit().putString("pairing_code", "271828").commit()
        val challenge = field(app.http("POST", "/pairing/challenge", null).second, "challenge")
        val confirm = app.http("POST", "/pairing/confirm", """{"pairing_code":"271828","device_pubkey":"${Base64.getEncoder().encodeToString(keys.public.encoded)}",""" +
            """"challenge":"$challenge","signature":"${sign(challenge)}","device_name":"laptop"}""")
        token = field(confirm.second, "token")
    }

    @After
    fun stop() = app.stop()

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    private fun sign(text: String) = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(text.toByteArray()); sign() })

    /** A signed call with a binary body and answer. */
    private fun bytes(path: String, body: ByteArray, headers: Map<String, String> = emptyMap()): Pair<Int, ByteArray> {
        val c = URL("http://127.0.0.1:${app.port}$path").openConnection() as HttpURLConnection
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        c.requestMethod = "POST"
        (headers + mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
            "X-Signature" to sign("POST\n${path.substringBefore('?')}\n$ts\n$nonce"))).forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.doOutput = true
        c.outputStream.use { it.write(body) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes())
    }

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
