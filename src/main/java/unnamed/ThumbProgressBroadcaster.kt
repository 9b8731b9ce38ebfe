/*
 * Sends thumbnail progress over the WebSocket manager as a data_changed event tagged
 * media:thumb-progress, carrying the counts, the running flag and a nullable current name.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager

class ThumbProgressBroadcaster(private val manager: WebSocketManager) {
    suspend fun broadcast(done: Int, total: Int, failed: Int, running: Boolean, currentName: String?) {
        manager.broadcast("data_changed", mapOf(
            "changed" to "media:thumb-progress",
            "done" to done, "total" to total, "failed" to failed,
            "running" to running, "current_name" to currentName
        ))
    }
}
