@file:JvmName("KotlinDurationsKt")

package io.ktor.server.websocket

import unnamed.rb0

/**
 * Creates [WebSockets] from durations converted to milliseconds; without a ping interval 0 is passed.
 */
fun WebSockets(
    pingInterval: rb0?,
    timeout: Long,
    maxFrameSize: Long,
    masking: Boolean
): WebSockets = WebSockets(
    if (pingInterval != null) rb0.c(pingInterval.e) else 0L,
    rb0.c(timeout),
    maxFrameSize,
    masking
)
