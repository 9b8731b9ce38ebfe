package unnamed

import android.content.Context
import android.content.SharedPreferences
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The service behind /api/terminal; [handle] joins a /ws/terminal session to the local ttyd, which it starts first. */
class TerminalManager(private val client: HttpClient, private val ttyd: TtydLauncher) {
    /** ttyd from the setting ttyd_path, else the one unpacked under files/shell. */
    constructor(context: Context, prefs: SharedPreferences) : this(
        HttpClient(CIO) { install(WebSockets) },
        TtydLauncher(prefs.getString("ttyd_path", null) ?: File(context.filesDir, "shell/ttyd").absolutePath),
    )

    /** Starts ttyd if it does not run; its port, or null after closing [session] with the reason. */
    private suspend fun port(session: DefaultWebSocketServerSession): Int? = try {
        withContext(Dispatchers.IO) { ttyd.startTtyd() }
    } catch (e: TtydException) {
        AppLog.warn("TtydRoutes", e.message ?: "ttyd unavailable")
        session.close(CloseReason(CloseReason.Codes.INTERNAL_ERROR, (e.message ?: "ttyd unavailable").take(120)))
        null
    }

    suspend fun handle(session: DefaultWebSocketServerSession) {
        val port = port(session) ?: return
        client.webSocket(host = "127.0.0.1", port = port, path = "/ws", request = { header(HttpHeaders.SecWebSocketProtocol, "tty") }) {
            val out = WriteTarget()
            val inbound = WriteTarget()
            coroutineScope {
                launch { TerminalSocketRelay(0, this@webSocket, session, out, inbound).relay() }
                TerminalSocketRelay(1, this@webSocket, session, out, inbound).relay()
            }
        }
    }

    /** GET /api/terminal/status: whether ttyd runs, and where the terminal socket is. */
    suspend fun status(call: ApplicationCall) = call.respond(ResponseFactory.toJsonElement(mapOf(
        "running" to ttyd.isRunning(),
        "socket" to "/ws/terminal",
    )))

    /** POST /api/terminal/start: starts ttyd; 503 with the reason when it cannot run. */
    suspend fun start(call: ApplicationCall) = try {
        val port = withContext(Dispatchers.IO) { ttyd.startTtyd() }
        call.respond(ResponseFactory.toJsonElement(mapOf("running" to true, "port" to port)))
    } catch (e: TtydException) {
        RequestHelpers.respondWithError(call, HttpStatusCode.ServiceUnavailable, "TTYD_UNAVAILABLE", e.message ?: "ttyd unavailable", emptyMap())
    }
}
