/*
 * Forwards raw goform query commands to the modem. It stops when checkGoformEnabled returns true.
 * Otherwise it reads cmd from the JSON body and reduces it to a list of trimmed, non-empty command
 * names. It sends these to the client's queryRaw and passes the raw JSON reply back unchanged.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class GoformQueryRoute(private val handler: ModemDefaults) {
    suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>) {
        val ctx = pipeline.context
        // A true result ends the call here, and this method sends no response of its own.
        if (handler.checkGoformEnabled(ctx)) return

        val body = ctx.receiveJsonObject()
        // cmd may be an array, e.g. [" a ", ""] gives [a], or a comma string, e.g. "a, ,b" gives
        // [a, b]. A JSON null or any other type gives an empty list.
        val cmds = when (val raw = body["cmd"]) {
            is JsonArray -> raw.mapNotNull {
                val s = it.jsonPrimitive.contentOrNull?.trim()
                if (s.isNullOrEmpty()) null else s
            }
            is JsonPrimitive -> {
                raw.contentOrNull?.split(",")?.mapNotNull {
                    val t = it.trim(); t.ifEmpty { null }
                } ?: emptyList()
            }
            else -> emptyList()
        }

        // An empty list after trimming gets a 400 response and stops.
        if (cmds.isEmpty()) {
            ctx.respondWithError(
                status = HttpStatusCode.BadRequest,
                errorCode = "BAD_REQUEST",
                message = "cmd is required（字符串数组或逗号分隔的字符串）",
                details = emptyMap(),
            )
            return
        }

        AppLog.debug("DeviceRoutes", "goform/query 裸命令: ${cmds.joinToString(",")}")
        val rawJson = handler.client.queryRaw(cmds)
        // A null reply means the device gave no answer or login failed, and it is reported as 503.
        if (rawJson == null) {
            ctx.respondWithError(
                status = HttpStatusCode.ServiceUnavailable,
                errorCode = "UNAVAILABLE",
                message = "设备无响应或登录失败，查询未执行",
                details = emptyMap(),
            )
            return
        }

        ctx.respond(rawJson)
    }
}
