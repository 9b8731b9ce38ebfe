/*
 * Serves a route handler that reads the access list from the Wi-Fi service and replies with it as
 * JSON, or with a 503 error when the device gives no list.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class AccessListRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(
        context: PipelineContext<Unit, ApplicationCall>,
        subject: Unit,
    ) {
        val acl = service.getWifiService().getAccessList()
        // A null list ends the call right after the error reply, so nothing is converted or sent a
        // second time.
        if (acl == null) {
            RequestHelpers.respondWithError(
                context.context,
                HttpStatusCode.ServiceUnavailable,
                "UNAVAILABLE",
                "无法从设备读取接入控制名单",
                emptyMap(),
            )
            return
        }
        val mapped = acl.toConfigMap()

        val call0 = context.context
        val body0 = ResponseFactory.toJsonElement(mapped)
        call0.respond(body0)
    }
}
