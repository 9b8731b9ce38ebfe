package com.garmevel.api.websocket

import io.ktor.http.HttpHeaders
import io.ktor.server.request.path
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import unnamed.AppLog
import unnamed.ResponseFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The /ws/realtime sessions, and the pushes that go out to all of them. */
class WebSocketManager {
    private val sessions = ConcurrentHashMap.newKeySet<DefaultWebSocketServerSession>()
    private val parseFailures = AtomicInteger(0)
    @Volatile private var stale = false

    private val count = MutableStateFlow(0)

    val connectionCount: Int get() = sessions.size

    /** The number of open sessions, as it changes. */
    val connections: StateFlow<Int> get() = count

    /**
     * Holds the session until the client closes it; incoming text must be JSON. The handshake is signed as the
     * /api calls are (Authorization: Bearer, X-Timestamp, X-Nonce, X-Signature, or the query parameters token,
     * timestamp, nonce and signature); [authenticator] refusing it closes the session at once.
     */
    suspend fun handleSession(session: DefaultWebSocketServerSession, authenticator: WsAuthenticator) {
        if (!authenticator.admits(session)) return
        sessions.add(session)
        count.value = sessions.size
        try {
            for (frame in session.incoming) {
                if (frame is Frame.Text && runCatching { Json.parseToJsonElement(frame.readText()) }.isFailure) {
                    parseFailures.incrementAndGet()
                }
            }
        } finally {
            sessions.remove(session)
            count.value = sessions.size
        }
    }

    /** Sends {"type", "data", "timestamp"} to every open session; sessions that fail are dropped. */
    suspend fun broadcast(type: String, data: Map<String, Any?>) {
        val text = ResponseFactory.toJsonElement(
            mapOf("type" to type, "data" to data, "timestamp" to System.currentTimeMillis())
        ).toString()
        var failed = false
        for (session in sessions) {
            try {
                session.send(Frame.Text(text))
            } catch (e: Exception) {
                failed = true
                sessions.remove(session)
                count.value = sessions.size
                AppLog.warn("WebSocket", "push to a closed session dropped: ${e.message}")
            }
        }
        stale = failed
    }

    suspend fun broadcastDataChanged(changed: String) = broadcast("data_changed", mapOf("changed" to changed))

    fun getStats(): Map<String, Any?> =
        mapOf("connections" to sessions.size, "parse_failures" to parseFailures.get(), "stale" to stale)
}

/**
 * Whether [session]'s handshake is signed as a GET of its path by a paired device (the headers Authorization: Bearer,
 * X-Timestamp, X-Nonce, X-Signature, or the query parameters token, timestamp, nonce and signature); a refused one is
 * closed with 1008 (VIOLATED_POLICY).
 */
suspend fun WsAuthenticator.admits(session: DefaultWebSocketServerSession): Boolean {
    val request = session.call.request
    fun field(name: String, header: String) = request.headers[header] ?: request.queryParameters[name] ?: ""
    val token = field("token", HttpHeaders.Authorization).removePrefix("Bearer").trim()
    if (authenticate(token, field("timestamp", "X-Timestamp"), field("nonce", "X-Nonce"), field("signature", "X-Signature"), request.path()) != null) return true
    session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
    return false
}
