/*
 * Copies WebSocket frames in one direction, chosen by direction, between a client session facing
 * ttyd and a server session facing the client. Each relay counts forwarded frames in the
 * WriteTarget for its direction, and every log line prints both counters.
 */
package unnamed

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close

class TerminalSocketRelay(
    private val direction: Int,
    private val clientSession: DefaultClientWebSocketSession,
    private val serverSession: DefaultWebSocketServerSession,
    private val outCounter: WriteTarget,
    private val inCounter: WriteTarget
) {
    // Direction 0 pumps ttyd -> client, any other value pumps client -> ttyd
    suspend fun relay() {
        if (direction == 0) {
            relayFrames(clientSession, serverSession, outCounter, "ttyd", "client")
        } else {
            relayFrames(serverSession, clientSession, inCounter, "client", "ttyd")
        }
    }

    private suspend fun relayFrames(
        source: WebSocketSession,
        sink: WebSocketSession,
        counter: WriteTarget,
        fromName: String,
        toName: String
    ) {
        try {
            // Loops until a Close frame arrives or the incoming channel ends; the Close frame
            // itself is not forwarded.
            for (frame in source.incoming) {
                if (frame is Frame.Close) {
                    AppLog.info("TtydRoutes", "WS terminal: 收到 $fromName Close 帧 (out=${outCounter.count} in=${inCounter.count})")
                    break
                }
                // The counter is incremented before send, so a frame whose send throws is still
                // counted.
                counter.count++
                sink.send(frame)
            }
        } catch (e: Exception) {
            AppLog.warn("TtydRoutes", "WS terminal: ${fromName}→${toName} 泵异常: ${e.javaClass.simpleName}: ${e.message} (out=${outCounter.count} in=${inCounter.count})")
        }
        // The sink is closed on every exit path, whether the loop ended by Close, channel end or
        // error, and errors from closing are ignored.
        try {
            sink.close()
        } catch (ignored: Throwable) {}
    }
}
