package io.ktor.server.websocket

import kotlin.time.Duration

/**
 * Creates [WebSockets] from Kotlin [Duration] values, passing them on in milliseconds.
 * A `null` [pingInterval] is passed on as 0.
 */
fun WebSockets(
    pingInterval: Duration?,
    timeout: Duration,
    maxFrameSize: Long,
    masking: Boolean
): WebSockets = WebSockets(
    pingInterval?.inWholeMilliseconds ?: 0L,
    timeout.inWholeMilliseconds,
    maxFrameSize,
    masking
)
