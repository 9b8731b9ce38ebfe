/*
 * Connects a server WebSocket session to a WebSocket on the loopback port. handle runs two relays
 * over the same pair of sockets and the same two counters, and returns only when both have ended.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.server.websocket.DefaultWebSocketServerSession
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** The service behind /api/terminal; [handle] joins a /ws/terminal session to the local ttyd. */
class TerminalManager(private val client: HttpClient, private val port: Int) {
    suspend fun handle(session: DefaultWebSocketServerSession) {
        // The client socket stays open only while this block runs, so both relays must run and
        // finish inside it.
        client.webSocket(host = "127.0.0.1", port = port, path = "/ws", request = { header(HttpHeaders.SecWebSocketProtocol, "tty") }) {
            val out = WriteTarget()
            val inbound = WriteTarget()
            // coroutineScope waits for the launched relay and the inline one alike, and a failure
            // in either cancels the other.
            coroutineScope {
                launch { TerminalSocketRelay(0, this@webSocket, session, out, inbound).relay() }
                TerminalSocketRelay(1, this@webSocket, session, out, inbound).relay()
            }
        }
    }
}
