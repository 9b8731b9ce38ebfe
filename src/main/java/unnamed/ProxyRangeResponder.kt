/*
 * Relays a GET, with a caller-supplied Range header, from an upstream URL back to the Ktor call.
 * respond opens the upstream connection, checks its status and copies the upstream range and
 * length headers onto the response. It then streams the body through the writer that bodyWriter
 * returns. The upstream connection is disconnected when respond ends.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondOutputStream
import io.ktor.util.pipeline.PipelineContext
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class ProxyRangeResponder(
    private val client: SpeedTestService,
    private val url: URL,
    private val rangeHeader: String,
    private val pipelineContext: PipelineContext<Unit, ApplicationCall>,
) {
    suspend fun respond() {
        // The stored range header is sent unchanged to the upstream, and the status it returns
        // decides the reply.
        val upstream = SpeedTestService.open(this.client, this.url, method = "GET", range = this.rangeHeader)
        try {
            val status = upstream.responseCode
            val call = this.pipelineContext
            // Any status outside 200..299, such as 404 or 302, becomes 502 Bad Gateway with text
            // like "Upstream HTTP 404", and no upstream headers are copied.
            if (status !in 200..299) {
                call.context.response.status(HttpStatusCode.BadGateway)
                call.context.respond("Upstream HTTP $status")
                return
            }
            call.context.response.header(HttpHeaders.ContentType, "application/octet-stream")
            call.context.response.header(HttpHeaders.CacheControl, "no-store, no-cache, must-revalidate")
            upstream.getHeaderField(HttpHeaders.ContentRange)?.let {
                call.context.response.header(HttpHeaders.ContentRange, it)
            }
            // Content-Length is forwarded only when it parses as a Long; a missing or non-numeric
            // value is dropped.
            upstream.getHeaderField(HttpHeaders.ContentLength)?.toLongOrNull()?.let {
                call.context.response.header(HttpHeaders.ContentLength, it.toString())
            }
            // Partial upstream responses are passed on with 206, everything else with the default status.
            if (status == 206) {
                call.context.respondOutputStream(
                    contentType = ContentType.Application.OctetStream,
                    status = HttpStatusCode.PartialContent,
                    producer = this.bodyWriter(upstream),
                )
            } else {
                call.context.respondOutputStream(
                    contentType = ContentType.Application.OctetStream,
                    producer = this.bodyWriter(upstream),
                )
            }
        } finally {
            // Runs on every path, including the early 502 return and any thrown exception.
            upstream.disconnect()
        }
    }

    private fun bodyWriter(upstream: HttpURLConnection): suspend OutputStream.() -> Unit =
        buildUpstreamBodyWriter(this.client, upstream)
}
