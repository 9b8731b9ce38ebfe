/*
 * Two route handlers read a JSON body and fill in a default for any absent field. Each passes the
 * values to resolveNode.writeGoformField under its own CmType. When the write is applied, the
 * handler drops one response-cache entry, then replies with {"success": applied}.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** 修改 LAN 与 DHCP 设置，成功后清设备缓存 */
suspend fun PipelineContext<Unit, ApplicationCall>.lanDhcpRoute(device: DeviceModule) {
    val params = call.receiveJsonObject()
    // A field that is missing or JSON null takes its default, so a partial body still writes all
    // six keys.
    val lanIp = params["lan_ip"]?.jsonPrimitive?.contentOrNull ?: "192.168.0.1"
    val lanNetmask = params["lan_netmask"]?.jsonPrimitive?.contentOrNull ?: "255.255.255.0"
    val dhcpType = params["dhcp_type"]?.jsonPrimitive?.contentOrNull ?: "SERVER"
    val dhcpStart = params["dhcp_start"]?.jsonPrimitive?.contentOrNull ?: ""
    val dhcpEnd = params["dhcp_end"]?.jsonPrimitive?.contentOrNull ?: ""
    val dhcpLease = params["dhcp_lease"]?.jsonPrimitive?.contentOrNull ?: "86400"
    val rc = device.routeContext
    val result = rc.resolveNode.writeGoformField(
        CmType.LAN_DHCP,
        mapOf(
            "lan_ip" to lanIp,
            "lan_netmask" to lanNetmask,
            "dhcp_type" to dhcpType,
            "dhcp_start" to dhcpStart,
            "dhcp_end" to dhcpEnd,
            "dhcp_lease" to dhcpLease
        )
    )
    // When validate returns true, the handler stops without replying here.
    if (call.validate(result)) return
    val applied = result.isApplied
    // Only an applied write drops "device:lan", so a rejected change leaves the cached LAN data in
    // place.
    if (applied) device.responseCache.invalidate("device:lan")
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to applied)))
}

/** 设置流量校准（target/value），成功后清 traffic-limit 缓存 */
suspend fun PipelineContext<Unit, ApplicationCall>.flowCalibrationRoute(device: DeviceModule) {
    val p = call.receiveJsonObject()
    // 新参数：target + value；兼容旧字段（way/time/data）
    val target = p["target"]?.jsonPrimitive?.contentOrNull
        ?: p["way"]?.jsonPrimitive?.contentOrNull?.also { AppLog.warn("DeviceRoutes", "POST /api/device/flow-calibration 收到旧字段 way，请改用 target + value") }
        ?: "data"
    val value = p["value"]?.jsonPrimitive?.contentOrNull
        ?: ((if (target == "time") p["time"] else p["data"])?.jsonPrimitive?.contentOrNull ?: "0")
    val result = device.app.services.routeContext.resolveNode.writeGoformField(
        CmType.FLOW_CALIBRATION,
        mapOf("target" to target, "value" to value)
    )
    if (call.validate(result)) return
    val applied = result.isApplied
    // Only an applied calibration drops the cached traffic-limit entry.
    if (applied) device.responseCache.invalidate("device:traffic-limit")
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to applied)))
}

