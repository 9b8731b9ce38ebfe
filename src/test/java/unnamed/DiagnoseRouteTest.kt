package unnamed

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.net.ConnectException
import java.net.ServerSocket
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiagnoseRouteTest {
    /** A goform handler whose modem cannot be reached: opening its session fails. */
    private val unreachable = object : AppContainer.Handler {
        override val normalizer = object : AppContainer.Normalizer {
            override val delegate: Any = "zte-goform"
            override suspend fun <T> withSession(block: suspend () -> T): T = throw ConnectException("Connection refused")
        }
        override suspend fun fieldCoverage(): Any? = error("reached without a session")
    }

    @Test
    fun diagnoseAnswersProfileAndFieldCoverageOnRequest() {
        System.setProperty("io.netty.transport.noNative", "true")
        System.setProperty("io.netty.noUnsafe", "true")
        val app = RuntimeEnvironment.getApplication()
        val settings = AppConfig(app)
        val container = AppContainer(AppContainer.Core(settings, AppContainer.Profiles(AppContainer.Plugin(unreachable), "default")))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(Netty, port, "127.0.0.1") {
            install(ContentNegotiation) { json() }
            routing { get("/api/diagnose") { with(DiagnoseRoute()) { collectDiagnostics(app, container) } } }
        }.start()
        try {
            fun get(query: String) = Json.parseToJsonElement(URL("http://127.0.0.1:$port/api/diagnose$query").readText()).jsonObject

            val plain = get("")
            assertTrue(plain["server_time"]!!.jsonPrimitive.content.toLong() > 0)
            assertEquals("1.0", plain["app_version"]!!.jsonPrimitive.content)
            assertEquals(android.os.Build.VERSION.SDK_INT.toString(), plain["sdk_int"]!!.jsonPrimitive.content)
            val profile = plain["device_profile"]!!.jsonObject
            assertEquals("zte-goform", profile["active"]!!.jsonPrimitive.content)
            assertEquals("default", profile["status"]!!.jsonPrimitive.content)
            assertEquals("zte-f50", profile["plugin_id"]!!.jsonPrimitive.content)
            assertFalse(plain.containsKey("field_coverage"))

            settings.prefs.edit().putString("device_profile_id", "zte-goform").commit()
            val withFields = get("?fields=1")
            assertEquals("configured", withFields["device_profile"]!!.jsonObject["status"]!!.jsonPrimitive.content)
            val coverage = withFields["field_coverage"] as JsonObject
            assertEquals("Connection refused", coverage["error"]!!.jsonPrimitive.content)
        } finally {
            server.stop(100, 500)
        }
    }
}
