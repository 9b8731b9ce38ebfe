package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The service behind the /api/sim routes: the SIM card state and the card slot, over the modem's goform API. */
class SimService(private val modem: ModemDefaults) {
    suspend fun simInfo(): JsonObject = modem.client.queryRaw(SIM_FIELDS) ?: JsonObject(emptyMap())

    /** Switches the card slot (1~3 or "external"); the sim_slot converter checks it before it goes to the device. */
    suspend fun switchSlot(slot: String): ApplicationFailure = modem.writer.writeValueDirect(ConfigKey.SIM_SLOT, slot).also {
        if (it.isAccepted()) modem.getUpstreamCache().invalidate("device:*")
    }

    companion object {
        private val SIM_FIELDS = listOf("sim_slot", "modem_main_state", "iccid", "imsi", "msisdn")
    }
}

/** POST /api/sim/slot: body slot. */
suspend fun PipelineContext<Unit, ApplicationCall>.switchSimSlot(service: SimService) {
    val slot = context.receiveJsonObject()["slot"]?.jsonPrimitive?.contentOrNull.orEmpty()
    if (RequestHelpers.respondToFailure(context, service.switchSlot(slot), "设备拒绝了本次卡槽切换", mapOf("slot" to slot))) return
    respondJson(context, mapOf("success" to true, "slot" to slot))
}
