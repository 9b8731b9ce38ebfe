package com.garmevel.api.websocket

import unnamed.PushNotification

/** Pushes a notification to the connected clients; [mirrorToAlertTopic] sends it on the alert topic too. */
interface Pusher {
    fun push(notification: PushNotification, mirrorToAlertTopic: Boolean)
}
