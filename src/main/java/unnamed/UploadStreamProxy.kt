package unnamed

import io.ktor.server.application.call
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.io.InputStream
import java.net.URL
import kotlin.reflect.typeOf

class UploadStreamProxy(
    private val client: SpeedTestService,
    private val url: URL,
    private val context: PipelineContext<Unit, ApplicationCall>,
    private val byteCounter: WriteTarget
) {
    suspend fun proxy() {
        val upstream = client.openConnection(url, "POST", null)
        try {
            upstream.doOutput = true
            upstream.setRequestProperty(HttpHeaders.ContentType, "application/octet-stream")
            upstream.outputStream.use { out ->
                val input = context.call.receiveNullable<InputStream>() ?: throw CannotTransformContentToTypeException(typeOf<InputStream>())
                // Copying stops before the next read once the total reaches 2^31 bytes or 30
                // seconds pass. The total can still end up to one 65536-byte buffer above the
                // limit.
                val buf = ByteArray(65536)
                var read = 0
                // The deadline is only checked between reads, so a single blocking read can run
                // past it.
                val deadline = System.currentTimeMillis() + 30_000L
                // 転送量の上限 (2^31 バイト) と時間制限の範囲でコピーする
                while (byteCounter.count < 2147483648L && System.currentTimeMillis() < deadline && input.read(buf).also { read = it } != -1) {
                    out.write(buf, 0, read)
                    byteCounter.count += read.toLong()
                }
                out.flush()
            }
            // The status is read only after the output stream is closed, so the whole body is sent
            // first.
            val code = upstream.responseCode
            if (code in 200..299) {
                context.call.respondText("""{"success":true,"bytes":${byteCounter.count}}""", ContentType.Application.Json)
            } else {
                val json = """{"success":false,"error":"Upstream HTTP $code","bytes":${byteCounter.count}}"""
                // A non-2xx upstream status becomes a 502.
                context.call.respond(HttpStatusCode.BadGateway, json)
            }
        } finally {
            // This runs even when receiving the body throws.
            upstream.disconnect()
        }
    }
}
