package unnamed

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close

/// WebSocket 终端会话处理器
///
/// 终端路由已接入时委托其处理会话，否则以 VIOLATED_POLICY 关闭连接。
class TerminalSocketHandler(
    private val routes: HttpServerController,
) {
    suspend operator fun invoke(session: DefaultWebSocketServerSession) {
        // The routes are read on every session, so wiring them later takes effect without
        // recreating this handler.
        val term = routes.terminalManager
        if (term == null) {
            // The session is closed at once with VIOLATED_POLICY when no terminal routes are
            // wired.
            val reason = CloseReason(CloseReason.Codes.VIOLATED_POLICY, "terminal routes not wired")
            session.close(reason)
        } else {
            term.handle(session)
        }
    }
}
