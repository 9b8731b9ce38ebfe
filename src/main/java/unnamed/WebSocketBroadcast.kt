package unnamed

import com.garmevel.api.websocket.WebSocketManager

/**
 * Forwards data-change notifications to the WebSocket manager.
 */
class WebSocketBroadcast(private val manager: WebSocketManager) {

    /**
     * Passes the event on unchanged, with no filtering here.
     */
    suspend fun broadcast(event: String) {
        manager.broadcastDataChanged(event)
    }
}
