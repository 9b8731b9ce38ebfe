/*
 * Broadcasts a data-changed event whose topic depends on variant; variants 0 and 1 both send
 * media:playlists, and any value below 0 or above 3 sends pairing:approvals.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager

/**
 * 按 variant 广播对应的数据变更事件.
 */
class BroadcastChangeTask(
    private val manager: WebSocketManager,
    private val variant: Int,
) {

    suspend fun run() {
        when (variant) {
            0 -> manager.broadcastDataChanged("media:playlists")
            1 -> manager.broadcastDataChanged("media:playlists")
            2 -> manager.broadcastDataChanged("task:list")
            3 -> manager.broadcastDataChanged("task:rules")
            else -> manager.broadcastDataChanged("pairing:approvals")
        }
    }
}
