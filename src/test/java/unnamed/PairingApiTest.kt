package unnamed

import android.provider.Settings
import com.garmevel.UfiAxisCoreApplication
import com.garmevel.service.StartedApp
import kotlinx.serialization.json.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.KeyPairGenerator
import java.util.Base64

/** The guarded /api/pairing routes of the started app. */
@RunWith(RobolectricTestRunner::class)
class PairingApiTest {
    private val context = RuntimeEnvironment.getApplication() as UfiAxisCoreApplication
    private val registry = context.pairingRegistry
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    private fun call(method: String, path: String, body: String? = null) =
        app.api(method, "/api/pairing$path", body).let { it.first to Json.parseToJsonElement(it.second).jsonObject }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun statusReportsThePairedDevicesAndTheSettings() {
        Settings.Global.putString(context.contentResolver, "device_name", "router")
        val status = call("GET", "/status").second
        assertEquals("router", status.text("device_name"))
        assertEquals("true", status.text("has_default_password"))
        assertTrue(status.text("pairing_code").matches(Regex("\\d{6}")))
        assertEquals("phone", status["devices"]!!.jsonArray.single().jsonObject.text("device_name"))
    }

    @Test
    fun configClampsTheDeviceLimitAndClearsPendingApprovals() {
        val key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        call("PUT", "/config", """{"pairing_approval_required":true}""")
        app.http("POST", "/pairing/request-approval", """{"sid":"s1","device_pubkey":"$key","device_name":"tablet"}""")
        assertEquals(1, call("GET", "/approvals").second["approvals"]!!.jsonArray.size)
        val reply = call("PUT", "/config", """{"pairing_max_devices":100,"pairing_enabled":false}""").second
        assertEquals("64", reply.text("pairing_max_devices"))
        assertEquals(0, call("GET", "/approvals").second["approvals"]!!.jsonArray.size)
        assertEquals("64" to "false", call("GET", "/status").second.let { it.text("pairing_max_devices") to it.text("pairing_enabled") })
    }

    @Test
    fun unpairNeedsThePairingPassword() {
        call("GET", "/status")
        BlacklistService(AppConfig.getInstance(context).prefs, registry, context.deviceBlacklist).setPassword("secret1")
        listOf("fp1", "fp2").forEach { registry.put(DeviceRecord(it)) }
        assertEquals(200, call("POST", "/unpair/fp1", """{"password":"secret1"}""").first)
        assertEquals(2, registry.devices.size)
        val (status, error) = call("POST", "/unpair", """{"password":"wrong"}""")
        assertEquals(401 to "INVALID_PASSWORD", status to error.text("code"))
        val (ok, reply) = call("POST", "/unpair", """{"password":"secret1"}""")
        assertEquals(200 to "Devices unpaired, re-entered pairing mode", ok to reply.text("message"))
        assertTrue(registry.devices.isEmpty())
    }
}
