package unnamed

import com.garmevel.service.StartedApp
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** /ws/terminal joined to ttyd (the stand-in) through the started app for a signed handshake only, and /api/terminal's refusal without ttyd. */
@RunWith(RobolectricTestRunner::class)
class TerminalTest {
    private var app: StartedApp? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun aSignedTerminalSessionEchoesAndOthersAreClosed() {
        val started = StartedApp(mapOf("ttyd_path" to File("stubs/ttyd_standin.py").absolutePath)).also { app = it }
        started.api("GET", "/api/terminal/status")
        val seen = StringBuilder()
        runBlocking {
            HttpClient(CIO) { install(WebSockets) }.use { client ->
                // Unsigned, or signed for another path: closed with 1008 before ttyd is reached.
                for (headers in listOf(emptyMap(), started.signedGet("/ws/realtime"))) {
                    client.webSocket(host = "127.0.0.1", port = started.port, path = "/ws/terminal", request = { headers.forEach { (k, v) -> header(k, v) } }) {
                        assertEquals(1008.toShort(), withTimeout(10_000) { closeReason.await() }?.code)
                    }
                }
                val signed = started.signedGet("/ws/terminal")
                client.webSocket(host = "127.0.0.1", port = started.port, path = "/ws/terminal", request = { signed.forEach { (k, v) -> header(k, v) } }) {
                    send(Frame.Text("""{"AuthToken":"","columns":80,"rows":24}"""))
                    send(Frame.Binary(true, "0echo standin-\$((6*7))\n".toByteArray()))
                    withTimeout(10_000) {
                        while (!seen.contains("standin-42")) seen.append(String(incoming.receive().readBytes()))
                    }
                }
            }
        }
        assertTrue(seen.toString(), seen.startsWith("0"))
        assertTrue(started.api("GET", "/api/terminal/status").second.contains("\"running\":true"))
    }

    @Test
    fun startRefusesWithoutTtyd() {
        val started = StartedApp().also { app = it }
        assertEquals(503, started.api("POST", "/api/terminal/start").first)
    }
}
