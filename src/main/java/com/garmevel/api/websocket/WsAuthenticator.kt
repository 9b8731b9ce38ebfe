/*
 * Declares one check that takes a token, timestamp, nonce, signature and optional path and returns
 * a nullable string.
 */
package com.garmevel.api.websocket

interface WsAuthenticator {
    fun authenticate(
        token: String,
        timestamp: String,
        nonce: String,
        signature: String,
        path: String?
    ): String?
}
