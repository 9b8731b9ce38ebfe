/*
 * Handles a DNS lookup request. It reads "host" from the JSON body and rejects it unless it
 * matches ToolRunner.NAME_PATTERN. It then resolves the host through ResolveHostTask on the IO
 * dispatcher and replies with a text report, wrapped as JSON by responder.formatSuccess.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 解析请求中的主机名并返回 DNS 查询结果。
 */
class DnsLookupHandler(private val responder: ToolRunner) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = context.context
        val req = RequestHelpers.receiveJsonObject(call)
        // A missing key or a JSON null both become an empty string, which then goes through the
        // pattern check. An object or array value makes jsonPrimitive throw.
        val host = (req.get("host") as JsonElement?)?.let {
            it.jsonPrimitive.let { primitive ->
                if (primitive is JsonNull) null else primitive.content
            }
        }?.trim().orEmpty()

        if (!ToolRunner.NAME_PATTERN.matches(host)) {
            responder.respondBadRequest(call, "invalid host")
            return
        }

        val start = System.currentTimeMillis()
        // Any exception from resolution becomes an empty list, so a thrown error and a lookup with
        // no results are reported the same way.
        val addrs = try {
            withContext(Dispatchers.IO) { ResolveHostTask(host, 0).invoke() }
        } catch (e: Exception) {
            emptyList()
        }
        val took = System.currentTimeMillis() - start

        val content = buildString {
            append("server: (system resolver)\n")
            append("query: ").append(host).append(" took ").append(took).append(" ms").append('\n')
            if (addrs.isEmpty()) {
                append("error: resolution failed\n")
            } else {
                addrs.forEach { addr ->
                    append("address: ").append(addr).append('\n')
                }
            }
        }

        // The exit code is 1 when no address came back and 0 otherwise, which agrees with the
        // error line written into the report above.
        val resp = responder.formatSuccess("dns", if (addrs.isEmpty()) 1 else 0, content)
        call.respondText(resp, ContentType.Application.Json)
    }
}
