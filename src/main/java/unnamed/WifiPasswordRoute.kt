package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Validates the JSON "password" field, passes it to the WiFi service and answers with a success
 * flag.
 */
suspend fun PipelineContext<Unit, ApplicationCall>.wifiPasswordRoute(ctx: WifiConfigRoutes) {
    val body = RequestHelpers.receiveJsonObject(call)
    // A missing field becomes "", so an absent and an empty password both get the same "password
    // is required" error.
    val password = RequestHelpers.getStringField(body, "password") ?: ""
    if (password.isEmpty()) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "password is required", emptyMap())
        return
    }
    // 63 characters is allowed; a 64-character password is rejected before the service is called.
    if (password.length > 63) {
        RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "WiFi 口令过长（上限 63 字符）", emptyMap())
        return
    }
        val networkController = ctx.getWifiService()
        AppLog.info("NetworkController", "Setting WiFi password")
        val ctrlResult = networkController.setPassword(password)
        // Stops here whenever handleOutOfRange returns true for this result.
        if (RequestHelpers.handleOutOfRange(call, ctrlResult)) return
    // The service is refreshed only after an accepted change.
    if (ctrlResult.isAccepted()) {
        ctx.getWifiService().refresh()
    }
    // A rejected password still answers normally, with success false.
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to ctrlResult.isAccepted())))
}
