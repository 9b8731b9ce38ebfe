/*
 * Maps the request's path segments, joined with '/' and URL-decoded, to bytes from server.assets.
 * A hit goes out with a content type chosen by extension and a cache header chosen by path. A miss
 * falls back to index.html sent with no-store. Only when index.html is also absent does the client
 * get 404.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.util.pipeline.PipelineContext

/**
 * Static-asset SPA fallback: serves the requested asset, else the bundled `index.html` fallback, else 404.
 *
 * 每次请求都经 `store.load(assetPath)` 按路径重读资产。
 */
class StaticAssetRoute(private val server: HttpServerController) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val store = server.assets
        // A missing path parameter becomes the empty string, so a root request asks the store for
        // "" and, if load returns null, reaches the index.html fallback.
        val requestedRel =
            java.net.URLDecoder
                .decode(
                    call.parameters.getAll("path")
                        ?.joinToString("/")
                        ?: "",
                    "UTF-8",
                )

        // Try serving requested asset
        val bytes = store.load(requestedRel)
        if (bytes != null) {
            // Only the suffix is tested, in order, so "app.min.js" is JavaScript while an unlisted
            // extension such as ".txt" goes out as octet-stream.
            val contentType =
                when {
                    requestedRel.endsWith(".js") -> ContentType.parse("application/javascript")
                    requestedRel.endsWith(".css") -> ContentType.Text.CSS
                    requestedRel.endsWith(".svg") -> ContentType.Image.SVG
                    requestedRel.endsWith(".png") -> ContentType.Image.PNG
                    requestedRel.endsWith(".ico") -> ContentType.parse("image/x-icon")
                    requestedRel.endsWith(".html") -> ContentType.Text.Html
                    requestedRel.endsWith(".json") -> ContentType.Application.Json
                    requestedRel.endsWith(".woff2") -> ContentType.parse("font/woff2")
                    requestedRel.endsWith(".woff") -> ContentType.parse("font/woff")
                    else -> ContentType.Application.OctetStream
                }
            // The leading '/' lets "assets/app.js" become "/assets/app.js" and pass the first
            // test. A one-year cache (31,536,000 s = 365 days) also needs tokenPattern to find a
            // match in the path.
            if ("/$requestedRel".contains("/assets/") && HttpServerController.tokenPattern.containsMatchIn(requestedRel)) {
                call.response.header(HttpHeaders.CacheControl, "public, max-age=31536000, immutable")
            } else if (requestedRel.endsWith(".html") || requestedRel.endsWith("version.json")) {
                call.response.header(HttpHeaders.CacheControl, "no-store")
            }
            call.respondBytes(bytes, contentType)
            return
        }

        // Unresolved non-file path ⇒ SPA client-side route; diagnostics for missing named assets below.
        if (requestedRel.isNotBlank() && requestedRel != "favicon.ico") {
            AppLog.warn("HttpServer") { "Web asset not found: $requestedRel" }
        }

        // Fallback to index.html (SPA routing)
        val fallback = store.load("index.html")
        if (fallback != null) {
            // Unmatched paths get the app shell as HTML rather than 404, and no-store keeps it
            // from being cached under that URL.
            call.response.header(HttpHeaders.CacheControl, "no-store")
            call.respondBytes(fallback, ContentType.Text.Html)
            return
        }

        // 404
        call.respond(HttpStatusCode.NotFound)
    }
}
