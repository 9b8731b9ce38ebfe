/*
 * Returns the station list from getWifiService as JSON, replying with an empty object when the
 * result or its data is null.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class DeviceConfigHandler(private val service: WifiConfigRoutes) {
    suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, input: Unit) {
        val call = ctx.context
        val response: ApiResponse? = service.getWifiService().loadStationList()
        val data = response?.data
        call.respond(ResponseFactory.toJsonElement(data ?: emptyMap<String, Any?>()))
    }
}
