/*
 * Reads ssid and password from the JSON body, rejects an empty or over-32-byte SSID with 400, asks
 * the Wi‑Fi service to connect, and answers with a success flag and the SSID.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 连接指定 Wi‑Fi。
 */
internal suspend fun WifiConfigRoutes.connectRoute(ctx: PipelineContext<Unit, ApplicationCall>) {
    val call = ctx.context
    val body = RequestHelpers.receiveJsonObject(call)
    // A missing or JSON-null ssid becomes an empty string and so hits the required check.
    val ssid = body["ssid"]?.jsonPrimitive?.contentOrNull.orEmpty()
    // An absent or JSON-null password stays null and is passed to connect as null.
    val password = body["password"]?.jsonPrimitive?.contentOrNull

    if (ssid.isEmpty()) {
        RequestHelpers.respondWithError(
            call,
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "ssid is required",
        )
        return
    }
    // SSID 的长度限制按 UTF-8 字节数计算
    val ssidBytes = ssid.toByteArray(Charsets.UTF_8)
    // Eleven Chinese characters take 33 bytes and are rejected.
    if (ssidBytes.size > 32) {
        RequestHelpers.respondWithError(
            call,
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "SSID 过长（UTF-8 上限 32 字节）",
        )
        return
    }
    val result = getWifiService().connect(ssid, password)
    // When this returns true, the handler returns before responding itself.
    if (RequestHelpers.handleOutOfRange(call, result)) {
        return
    }
    // The service is refreshed only after an accepted connect.
    if (result.isAccepted()) {
        getWifiService().refresh()
    }
    val response: JsonElement = ResponseFactory.toJsonElement(
        mapOf(
            "success" to result.isAccepted(),
            "ssid" to ssid,
        ),
    )
    call.respond(response)
}
