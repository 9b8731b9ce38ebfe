/*
 * Answers two device-information requests on a Ktor pipeline. Both read the connection held by the
 * injected DeviceInfoProvider and turn the result into JSON through ResponseFactory before
 * responding.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Holds no state besides the provider, so each request reads the connection afresh.
 */
class DeviceInfoRoute(private val deviceInfo: DeviceInfoProvider) {

    /**
     * Responds with the connection flag and the platform info.
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.connectedStatus() {
        call.respond(ResponseFactory.toJsonElement(mapOf("connected" to deviceInfo.connection.isConnected, "platform" to deviceInfo.connection.platformInfo())))
    }

    /**
     * Responds with the platform info.
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.platformInfo() {
        call.respond(ResponseFactory.toJsonElement(deviceInfo.connection.platformInfo()))
    }
}
