package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.wifiConfigRoute(routes: WifiConfigRoutes) {
    val call = context
    val body = RequestHelpers.receiveJsonObject(call)
    val ssid = body["ssid"]?.jsonPrimitive?.contentOrNull
    val authMode = body["auth_mode"]?.jsonPrimitive?.contentOrNull
    val encrypType = body["encryp_type"]?.jsonPrimitive?.contentOrNull
    val passphrase = body["passphrase"]?.jsonPrimitive?.contentOrNull
    // intOrNull makes a non-integer value null, the same as an absent field.
    val maxStaNum = body["max_sta_num"]?.jsonPrimitive?.intOrNull
    val broadcastDisabled = body["broadcast_disabled"]?.jsonPrimitive?.intOrNull
    val chipIndex = body["chip_index"]?.jsonPrimitive?.contentOrNull
    val result = routes.getWifiService().configure(ssid, authMode, encrypType, passphrase, maxStaNum, broadcastDisabled, chipIndex)
    // Returning here skips the refresh and the response.
    if (RequestHelpers.handleOutOfRange(call, result)) {
        return
    }
    val success = result.isAccepted()
    if (success) {
        routes.getWifiService().refresh()
    }
    routes.respondSuccess(call, success)
}
