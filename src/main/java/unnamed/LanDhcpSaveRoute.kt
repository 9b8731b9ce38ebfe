/*
 * Handles a request to save LAN and DHCP settings. It reads the JSON body and fills in defaults
 * for missing fields, checks the addresses only in SERVER mode, then hands all six values to the
 * owner's writer under LAN_DHCP. The write outcome decides whether "device:lan" is prefetched and
 * sets the success flag in the reply.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.util.Collections

class LanDhcpSaveRoute(private val owner: ModemDefaults) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = ctx.context
        val body = call.receiveJsonObject()
        // A field that is missing or JSON null falls back to its default; the pool start and end
        // default to empty text.
        val lanIp = body["lan_ip"]?.jsonPrimitive?.contentOrNull ?: "192.168.0.1"
        val lanMask = body["lan_netmask"]?.jsonPrimitive?.contentOrNull ?: "255.255.255.0"
        val mode = body["dhcp_type"]?.jsonPrimitive?.contentOrNull ?: "SERVER"
        val start = body["dhcp_start"]?.jsonPrimitive?.contentOrNull ?: ""
        val end = body["dhcp_end"]?.jsonPrimitive?.contentOrNull ?: ""
        val lease = body["dhcp_lease"]?.jsonPrimitive?.contentOrNull ?: "86400"

        // === 服务端参数校验 ===
        if (mode == "SERVER") {
            // IP 文本转为 Long，非法时为 null
            val nh = NetworkProbe(7)
            val lanIpInt = nh(lanIp) as Long?
            val maskInt = nh(lanMask) as Long?
            val startInt = nh(start) as Long?
            val endInt = nh(end) as Long?

            val error = when {
                lanIpInt == null -> "LAN IP 非法: $lanIp"
                maskInt == null -> "子网掩码非法: $lanMask"
                startInt == null -> "DHCP 起始 IP 非法: $start"
                endInt == null -> "DHCP 结束 IP 非法: $end"
                startInt > endInt -> "DHCP 起始 IP 不能大于结束 IP"
                (lanIpInt and maskInt) != (startInt and maskInt) ||
                (lanIpInt and maskInt) != (endInt and maskInt) ->
                    "DHCP 池必须与 LAN (${lanIp}/${lanMask}) 在同一子网内"
                else -> null
            }
            // Only the first failing check is reported, as a 400, and nothing is written.
            if (error != null) {
                call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", error, emptyMap())
                return
            }
        }

        val registry = owner.writer
        val values = mapOf(
            "lan_ip" to lanIp,
            "lan_netmask" to lanMask,
            "dhcp_type" to mode,
            "dhcp_start" to start,
            "dhcp_end" to end,
            "dhcp_lease" to lease
        )
        // Modes other than SERVER reach this point without the checks above.
        val outcome = registry.validateAndWrite(ConfigKey.LAN_DHCP, values)

        // When handleOutOfRange returns true, this route stops without sending a response of its
        // own.
        if (call.handleOutOfRange(outcome)) return
        val success: Boolean = outcome.isAccepted()
        // Only an accepted write triggers the prefetch; a rejected write still gets a normal reply
        // with success set to false.
        if (success) {
            owner.getUpstreamCache().prefetch("device:lan")
        }
        val payload: Map<String, Boolean> =
            Collections.singletonMap("success", success)
        val response: JsonElement = ResponseFactory.toJsonElement(payload)
        call.respond(response)
    }

}
