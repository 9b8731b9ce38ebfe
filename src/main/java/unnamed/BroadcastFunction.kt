/*
 * Lets callers broadcast a message type and string map by invoking this object, which passes both
 * to the WebSocket manager.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager

/** WebSocket 广播函数 */
class BroadcastFunction(private val manager: WebSocketManager) {
    suspend operator fun invoke(type: String, data: Map<String, String>) {
        manager.broadcast(type, data)
    }
}
