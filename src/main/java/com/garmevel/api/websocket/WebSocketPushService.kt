/*
 * Converts a push notification into a field map and broadcasts it to WebSocket clients from a
 * background coroutine, always on the notification topic and optionally on the alert topic as
 * well. The alert helper stamps the current time and always mirrors to the alert topic. Calling
 * shutdown cancels the shared scope, so pushes made after it never broadcast.
 */
package com.garmevel.api.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.PushNotification

class WebSocketPushService(
    private val webSocketManager: WebSocketManager
) : Pusher {

    /**
     * SupervisorJob keeps one failed broadcast from cancelling the scope or other pushes still
     * pending.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    override fun push(notification: PushNotification, mirrorToAlertTopic: Boolean) {
        // push returns at once, so two separate pushes may broadcast in either order.
        scope.launch {
            val notificationData = mapOf(
                "type" to notification.type,
                "level" to notification.level,
                "title" to notification.title,
                "message" to notification.message,
                "timestamp" to notification.timestamp,
                "extra" to notification.extra
            )
            // 始终推送 notification topic
            webSocketManager.broadcast("notification", notificationData)

            // 可选：同时推送 alert topic（"connected" 类型除外）
            if (mirrorToAlertTopic && notification.type != "connected") {
                webSocketManager.broadcast("alert", notificationData)
            }
        }
    }

    // 便捷方法：推送设备告警
    fun pushAlert(type: String, level: String, message: String, extra: Map<String, String>) {
        push(
            PushNotification(
                type = type,
                level = level,
                title = "设备告警",
                message = message,
                timestamp = System.currentTimeMillis(),
                extra = extra
            ),
            mirrorToAlertTopic = true
        )
    }

    fun shutdown() {
        // Cancelling also abandons broadcasts that have not yet finished.
        scope.cancel()
    }
}
