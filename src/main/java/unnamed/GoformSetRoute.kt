/*
 * Handles the goform/set request: after the enablement check it reads `goformId` and `params` from
 * the JSON body, rejects an empty or blacklisted id, then forwards one flat string map to
 * `gateway.client`. A device reply triggers a full upstream cache prefetch and is wrapped as
 * `{success, goformId, response}`. Each early return sends its own error response, so nothing
 * after it runs.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * goform/set：请求体 `{goformId, params}`，校验 goformId、拦截危险命令后把命令透传给设备，
 * 返回 `{success, goformId, response}`。
 */
class GoformSetRoute(private val gateway: ModemDefaults) {

    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
        val call = call
        // A true result ends the handler here without any further response from this method.
        if (ModemDefaults.checkGoformEnabled(gateway, call)) return

        val body = RequestHelpers.receiveJsonObject(call)

        // Missing, JSON null or whitespace-only ids all become "" and get a 400. A non-primitive
        // value makes `jsonPrimitive` throw.
        val goformId = body["goformId"]?.jsonPrimitive?.contentOrNull?.trim() ?: ""
        if (goformId.isEmpty()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "goformId is required", emptyMap())
            return
        }
        // 非字符串值按 JSON 文本传递。
        val params: Map<String, String> = (body["params"] as? JsonObject)?.entries?.associate { (k, v) ->
            k to ((v as? JsonPrimitive)?.contentOrNull ?: v.toString())
        } ?: emptyMap()

        // 黑名单短路。
        val dangerous = ModemDefaults.DANGEROUS_COMMANDS.firstOrNull { it.equals(goformId, ignoreCase = true) }
        // Matching ignores case. It runs before logging and sending, so a blocked id never reaches
        // the device.
        if (dangerous != null) {
            AppLog.warn("DeviceRoutes", "goform/set 危险命令已拦截: goformId=$goformId")
            RequestHelpers.respondWithError(call, HttpStatusCode.Forbidden, "FORBIDDEN", "危险命令已被禁止通过裸通道执行: $goformId", emptyMap())
            return
        }

        AppLog.warn("DeviceRoutes", "goform/set 裸命令: goformId=$goformId params=[${params.keys.joinToString(",")}]")

        val client = gateway.client
        val response = client.send(buildMap {
            put("goformId", goformId)
            // Removing "goformId" stops a params entry from overriding the validated id placed
            // first.
            putAll(params - "goformId")
        })

        // Without a reply the cache is not refreshed.
        if (response == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "设备无响应或登录失败，命令未执行", emptyMap())
            return
        }

        // 刷新上游缓存。
        ModemDefaults.getUpstreamCache(gateway).prefetch("*")

        // 返回猫响应体（JSON 则解析后返回，否则原样 string）。
        val parsed: JsonElement = try {
            // A non-JSON reply such as `OK` is returned as the string "OK".
            Json.parseToJsonElement(response)
        } catch (e: Exception) {
            JsonPrimitive(response)
        }
        val resBody = ResponseFactory.toJsonElement(mapOf("success" to true, "goformId" to goformId, "response" to parsed))

        call.respond(resBody)
    }
}
