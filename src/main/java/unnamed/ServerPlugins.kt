package unnamed

import io.ktor.server.plugins.compression.CompressionConfig
import io.ktor.server.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.server.plugins.cors.CORSConfig
import io.ktor.server.plugins.statuspages.StatusPagesConfig
import io.ktor.server.websocket.WebSockets

// The plugin settings RouteRegistrar2's configureRoutes installs; the blocks are ServerSetup's kinds 14 to 18.

/** JSON (kotlinx, UTF-8) for ContentNegotiation. */
fun ContentNegotiationConfig.configureJson() {
    ServerSetup(14).invoke(this)
}

/** Ping 15 s, timeout 30 s, frames up to 64 KiB, JSON converter. */
fun WebSockets.WebSocketOptions.configureWebSockets() {
    ServerSetup(15).invoke(this)
}

/** Any origin; GET, POST, PUT, DELETE; Authorization, Content-Type and the X-Timestamp/X-Nonce/X-Signature headers. */
fun CORSConfig.configureCors() {
    ServerSetup(16).invoke(this)
}

/** Exception handlers: ValidationException2, DeviceException, BadRequestException, then any Throwable. */
fun StatusPagesConfig.configureStatusPages() {
    ServerSetup(17).invoke(this)
}

/** Gzip (preferred), then deflate, for JavaScript, CSS, JSON, SVG, HTML and woff2 bodies of 1 KiB or more. */
fun CompressionConfig.configureCompression() {
    ServerSetup(18).invoke(this)
}
