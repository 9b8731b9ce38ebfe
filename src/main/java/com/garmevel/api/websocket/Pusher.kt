package com.garmevel.api.websocket

/** A notification as the WebSocket clients receive it. */
data class Notification(
    val type: String,
    val level: String,
    val title: String,
    val message: String,
    val timestamp: Long,
    val extra: Map<String, String>,
)

/** Sends notifications to the connected clients. */
interface Pusher {
    fun push(notification: Notification, mirrorToAlertTopic: Boolean)
}
