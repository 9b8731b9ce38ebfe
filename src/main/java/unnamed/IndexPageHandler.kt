/*
 * Serves the web index page by sending the bytes from the owner's assets loader as HTML with
 * caching disabled. When the loader finds no page, it logs a warning and answers 404.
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

class IndexPageHandler(private val owner: HttpServerController) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        // 经 assets 解析 index.html（含 override）
        val bytes = owner.assets.load("index.html")
        if (bytes != null) {
            // no-store makes the browser fetch index.html again on every load instead of reusing a
            // cached copy.
            context.call.response.header(HttpHeaders.CacheControl, "no-store")
            context.call.respondBytes(bytes, ContentType.Text.Html)
        } else {
            AppLog.warn("HttpServer", "Web index.html not found (neither override nor assets)")
            context.call.respond(HttpStatusCode.NotFound)
        }
    }
}
