/*
 * Sets a stored enabled flag from a JSON request body and reports whether the write succeeded,
 * refreshing the result service only after a successful write.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.booleanOrNull

/** 请求体 { enabled } → 写入 enabled；成功返回 200，失败返回 500 */
class StatusHandler(private val service: NetworkService) {
    suspend fun PipelineContext<Unit, ApplicationCall>.invoke() {
        val call = this.context
        val body = call.receiveJsonObject()
        // Any value that does not read as a boolean, including a missing field, becomes false, so
        // an empty body disables the flag.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: false
        val ok = service.statusPreference.setEnabled(enabled)
        if (ok) {
            NetworkService.resultService(service).refresh()
        }
        val status = if (ok) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        val data = ResponseFactory.toJsonElement(mapOf("success" to ok, "enabled" to enabled))
        call.response.status(status)
        call.respond(data)
    }
}
