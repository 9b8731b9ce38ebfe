/*
 * Serves a ping request. It reads host and count from the JSON body, rejects hosts that fail
 * ToolRunner.NAME_PATTERN with a bad-request reply, runs the ping on the IO dispatcher and
 * responds with ToolRunner's formatted JSON.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

class PingRouteHandler(
    private val pingService: ToolRunner,
) {
    suspend operator fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>) {
        val call = pipeline.call
        val json = call.receiveJsonObject()
        // JsonNull is mapped to "" because its content is the text "null". A missing or null host
        // thus ends up empty and is judged by NAME_PATTERN.
        val host =
            json["host"]?.jsonPrimitive?.let { if (it is JsonNull) "" else it.content }?.trim().orEmpty()
        // A non-numeric count such as "abc" gives null and keeps the default of 4.
        var count = 4
        json["count"]?.jsonPrimitive?.let {
            (if (it is JsonNull) 4 else it.content.toIntOrNull())
        }?.let { count = it }
        // Clamping keeps 25 to 10 and 0 or negatives to 1.
        count = count.coerceIn(1, 10)
        if (!ToolRunner.NAME_PATTERN.matches(host)) {
            pingService.respondBadRequest(call, "invalid host")
            return
        }
        val (exit, report) =
            withContext(Dispatchers.IO) { pingService.pingHost(host, count) }
        val body = pingService.formatSuccess("ping", exit, report)
        call.respondText(body, ContentType.Application.Json)
    }
}
