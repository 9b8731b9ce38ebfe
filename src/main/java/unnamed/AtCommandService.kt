package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * The service behind the /api/at routes: AT commands to the modem over [channel], each kept in the
 * console history's "at" channel by [history].
 */
class AtCommandService(private val channel: AtChannel, private val history: ConsoleHistoryStore) {
    fun status() = channel.status()

    /** Sends [command] and records it; the reply ends in OK when the modem took it. */
    suspend fun send(command: String, timeoutMs: Long, source: String): Map<String, Any?> {
        val started = System.currentTimeMillis()
        val reply = channel.send(command, timeoutMs)
        val took = System.currentTimeMillis() - started
        val ok = reply != null && reply.lines().last() == "OK"
        history.saveRecord("at", command, false, !ok, null, reply ?: "", if (reply == null) "no reply from the AT channel" else "", took, source)
        return mapOf("success" to ok, "command" to command, "response" to (reply ?: ""), "duration_ms" to took)
    }
}

/** POST /api/at/send: body command, timeout_ms (default 5000, at most 60000), source (app or web). */
suspend fun PipelineContext<Unit, ApplicationCall>.sendAtCommand(service: AtCommandService) {
    val body = context.receiveJsonObject()
    val command = body["command"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
    if (command.isEmpty()) {
        context.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "command required")
        return
    }
    val timeout = (body["timeout_ms"]?.jsonPrimitive?.longOrNull ?: 5000L).coerceIn(100L, 60_000L)
    respondJson(context, service.send(command, timeout, body["source"]?.jsonPrimitive?.contentOrNull ?: "unknown"))
}
