/*
 * Probes TCP reachability for a `{host, port}` body and reports the outcome through
 * `owner.formatSuccess` as tool "tcp". The exit code is 0 on success and 1 on failure. Input that
 * fails validation gets a bad-request response and no connection attempt.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * TCP 连通性探测：body `{host, port}`，stdout 为 `tcp connect host:port ok (N ms)` 或
 * `tcp connect host:port failed`。
 */
class TcpConnectRoute(private val owner: ToolRunner) {
    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
        val call = call
        val body = RequestHelpers.receiveJsonObject(call)
        val host = body["host"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        // A missing or non-numeric port becomes 0, which the range check rejects.
        val port = body["port"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 0

        if (!host.matches(ToolRunner.NAME_PATTERN) || port !in 1..65535) {
            owner.respondBadRequest(call, "invalid host or port")
            return
        }

        val start = System.currentTimeMillis()
        val ok = try {
            withContext(Dispatchers.IO) {
                // The blocking connect runs on the IO dispatcher. `use` closes the socket on every
                // path.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, port))
                    socket.isConnected
                }
            }
        } catch (e: Exception) {
            // Any exception, including an unresolvable host or a refused connection, counts as
            // failure.
            false
        }
        // The timing includes resolving the host, because `InetSocketAddress` is built inside the
        // timed block. It is reported only on success.
        val latency = System.currentTimeMillis() - start
        val stdout = if (ok) "tcp connect $host:$port ok ($latency ms)" else "tcp connect $host:$port failed"
        call.respondText(owner.formatSuccess("tcp", if (ok) 0 else 1, stdout), ContentType.Application.Json)
    }
}
