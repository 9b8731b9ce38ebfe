package unnamed

import android.provider.Settings
import com.garmevel.api.websocket.WebSocketManager
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.*
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import kotlinx.serialization.json.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The guarded /api/pairing routes through HttpServerController's members. */
@RunWith(RobolectricTestRunner::class)
class PairingApiTest {
    private val context = RuntimeEnvironment.getApplication()
    private val config = AppConfig(context)
    private val holder = ConfigHolder2(config, ResponseCache { })
    private val registry = DeviceRegistry(File(context.filesDir, "pairing"))
    private val service = BlacklistService(config.prefs, registry, DeviceBlacklist(context))
    private val approvals = ApprovalStore(config.prefs)
    private val guard = PairingGuard(registry, NonceCache(), service, approvals, config.prefs)
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var server: ApplicationEngine

    @Before
    fun start() {
        System.setProperty("io.netty.transport.noNative", "true")
        System.setProperty("io.netty.noUnsafe", "true")
        val modem = ModemDefaults(AppContext(holder), GoformClient(GoformClient2(config)), ModemServices(context, AtChannel("127.0.0.1", 0)))
        val hsc = HttpServerController(
            port, AppContext(holder), context, StorageService(), WebSocketManager(), modem,
            NetworkService(), SystemService(), TrafficService(), SmsService(), SimService(), AtCommandService(),
            AlertService(), WifiService(modem), ConfigService(), UpdateService(UpdateManager(context, AgentConfig(config.prefs))), AppService(PackageFreezer(context)), ShellService(null),
            FileService { throw RemotePathException("none") }, MediaService(), guard, approvals, DlnaService(), PairingRoutes2(service),
            PairingApprovalHandler(approvals, service), WebAssetStore(context, context.filesDir), PlaylistManager(), SmsNotifier(),
            DashboardService(), SmsForwardService(), TunnelService(), WebhookNotifier(), SpeedTestService(),
            MonitorService(), NotificationService(), DiagnosticService(), ServiceController(), ComponentService(),
            CpuProbe(), DevicePlanService(holder), QosService(), DownloadService(), null, TaskScheduler(), null,
            GeoService(), PoetryService(), null, WeatherService(), holder, WebAuthService(WebUpdateManager(WebAssetStore(context, context.filesDir), UpdateManager(context, AgentConfig(config.prefs)), File(context.cacheDir, "web-update"))), PairingRoutes(guard),
            DeviceService(service), null,
        )
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            install(ContentNegotiation) { json() }
            routing {
                route("/api/pairing") {
                    with(hsc) {
                        get("/status") { pairingStatus(call) }
                        post("/unpair") { unpairAll(call) }
                        post("/unpair/{fingerprint}") { unpairDevice(call) }
                        put("/config") { updatePairingConfig(call) }
                    }
                }
            }
        }.start(wait = false)
    }

    @After
    fun stop() {
        server.stop(0, 500)
        registry.close()
    }

    private fun http(method: String, path: String, body: String? = null): Pair<Int, JsonObject> {
        val conn = URL("http://127.0.0.1:$port/api/pairing$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        body?.let { conn.doOutput = true; conn.outputStream.use { out -> out.write(it.toByteArray()) } }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return conn.responseCode to Json.parseToJsonElement(stream.bufferedReader().readText()).jsonObject
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun statusReportsThePairedDevicesAndTheSettings() {
        Settings.Global.putString(context.contentResolver, "device_name", "router")
        registry.put(DeviceRecord("fp1", "phone"))
        val status = http("GET", "/status").second
        assertEquals("router", status.text("device_name"))
        assertEquals("true", status.text("has_default_password"))
        assertEquals(guard.pairingCode(), status.text("pairing_code"))
        assertEquals("phone", status["devices"]!!.jsonArray.single().jsonObject.text("device_name"))
    }

    @Test
    fun configClampsTheDeviceLimitAndClearsPendingApprovals() {
        approvals.registry!!.pending["s1"] = ApprovalRequest("s1", "123456", "", "ip", "fp", 0L, Long.MAX_VALUE)
        val reply = http("PUT", "/config", """{"pairing_max_devices":100,"pairing_enabled":false}""").second
        assertEquals("64", reply.text("pairing_max_devices"))
        assertTrue(approvals.registry!!.pending.isEmpty())
        assertEquals("64" to "false", http("GET", "/status").second.let { it.text("pairing_max_devices") to it.text("pairing_enabled") })
    }

    @Test
    fun unpairNeedsThePairingPassword() {
        service.setPassword("secret1")
        listOf("fp1", "fp2", "fp3").forEach { registry.put(DeviceRecord(it)) }
        assertEquals(200, http("POST", "/unpair/fp1", """{"password":"secret1"}""").first)
        assertEquals(listOf("fp2", "fp3"), guard.pairedDevices())
        val (status, error) = http("POST", "/unpair", """{"password":"wrong"}""")
        assertEquals(401 to "INVALID_PASSWORD", status to error.text("code"))
        assertEquals(2, registry.devices.size)
        val (ok, reply) = http("POST", "/unpair", """{"password":"secret1"}""")
        assertEquals(200 to "Devices unpaired, re-entered pairing mode", ok to reply.text("message"))
        assertTrue(registry.devices.isEmpty())
    }
}
