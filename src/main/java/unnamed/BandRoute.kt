package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull

/** POST /api/wifi/band: body chip (chip1 2.4G, chip2 5G) moves the Wi-Fi to that band. */
class BandRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        val chip = body["chip"]?.jsonPrimitiveOrNull?.contentOrNull
        val wifi = service.getWifiService()
        // An absent or unknown chip is rejected by the write's check.
        val result = wifi.writer.writeValueDirect(ConfigKey.WIFI_BAND, chip)
        if (RequestHelpers.handleOutOfRange(call, result)) return
        if (result.isAccepted()) wifi.refresh()
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to result.isAccepted(), "chip" to chip)))
    }
}
