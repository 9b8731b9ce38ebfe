package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.flowCalibrationRoute(modem: ModemDefaults) {
    val call = context
    val body = RequestHelpers.receiveJsonObject(call)
    // The legacy "way" field is still accepted in place of "target"
    var target = body["target"]?.jsonPrimitive?.contentOrNull ?: body["way"]?.jsonPrimitive?.contentOrNull?.also {
        // Logged only when "target" is missing and the legacy "way" is present.
        AppLog.warn("DeviceRoutes", "POST /api/device/flow-calibration 收到旧字段 way，请改用 target + value")
    } ?: "data"
    // A missing "value" is taken from "time" for the time target, else from "data"; "0" if that is
    // missing too.
    var value = body["value"]?.jsonPrimitive?.contentOrNull ?: if (target == "time") {
        var s: String? = null
        s = body["time"]?.jsonPrimitive?.contentOrNull
        if (s == null) s = "0"
        s
    } else {
        var s: String? = null
        s = body["data"]?.jsonPrimitive?.contentOrNull
        if (s == null) s = "0"
        s
    }
    val result = modem.writer.validateAndWrite(ConfigKey.FLOW_CALIBRATION, mapOf("target" to target, "value" to value))
    // When handleOutOfRange returns true, the prefetch and the response below are skipped.
    if (RequestHelpers.handleOutOfRange(call, result)) return
    val success = result.isAccepted()
    if (success) {
        modem.getUpstreamCache().prefetch("device:traffic-limit")
    }
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to success)))
}
