package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The service behind the /api/diagnostic routes; the group's handlers take it. */
class DiagnosticService {
    /**
     * Runs one ProbeCoroutine from the body {variant, host, port}: 0 connects to host:port, 1 asks the URL
     * in host, 2 reads the property named by host, any other the CPU use.
     */
    suspend fun probe(call: ApplicationCall) {
        val body = call.receiveJsonObject()
        val variant = body["variant"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 3
        val host = body["host"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val port = body["port"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 0
        val result = ProbeCoroutine(variant, host, port).run()
        call.respond(ResponseFactory.toJsonElement(mapOf("variant" to variant, "result" to result)))
    }
}
