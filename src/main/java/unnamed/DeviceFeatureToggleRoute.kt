/*
 * Handles five device-setting toggles as Ktor route handlers. Each one reads a JSON body and
 * derives a single value from it. It writes that value through owner.writer under a ConfigKey.
 * Only when that write succeeds does it prefetch "device:settings" from the upstream cache, and it
 * then replies with the success flag and the value it tried to write. Missing fields are treated
 * differently: led and fota default to on, while roam and samba default to off.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class DeviceFeatureToggleRoute(private val owner: ModemDefaults) {

    internal suspend fun PipelineContext<Unit, ApplicationCall>.performanceMode() {
        val body = call.receiveJsonObject()
        // 1 = performance, 0 = balanced
        val performanceMode = when {
            // If the "enabled" key is present it wins over "mode", even when its value is null or
            // not a boolean; {"enabled":"yes"} gives 0.
            body.containsKey("enabled") -> if (body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull == true) 1 else 0
            else -> if ((body["mode"]?.jsonPrimitive?.contentOrNull ?: "balanced") == "performance") 1 else 0
        }
        val success = owner.writer.writeValue(ConfigKey.PERFORMANCE_MODE, performanceMode)
        // The cache prefetch runs only after a successful write, so a failed write leaves the
        // cache alone.
        if (success) owner.getUpstreamCache().prefetch("device:settings")
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "performance_mode" to performanceMode,
                ),
            ),
        )
    }

    internal suspend fun PipelineContext<Unit, ApplicationCall>.led() {
        val body = call.receiveJsonObject()
        // An absent or non-boolean "enabled" turns the LED on.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: true
        val success = owner.writer.writeValue(ConfigKey.LED, enabled)
        if (success) owner.getUpstreamCache().prefetch("device:settings")
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "enabled" to enabled,
                ),
            ),
        )
    }

    internal suspend fun PipelineContext<Unit, ApplicationCall>.roam() {
        val body = call.receiveJsonObject()
        // Only an explicit true enables roaming, so an empty body turns it off.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull == true
        val success = owner.writer.writeValue(ConfigKey.ROAM, enabled)
        if (success) owner.getUpstreamCache().prefetch("device:settings")
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "enabled" to enabled,
                ),
            ),
        )
    }

    internal suspend fun PipelineContext<Unit, ApplicationCall>.fota() {
        val body = call.receiveJsonObject()
        // The legacy "enabled" field means "disabled", so it is inverted
        val enabled = body["auto_update"]?.jsonPrimitiveOrNull?.booleanOrNull
            ?: body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull?.let { legacy ->
                AppLog.warn("DeviceRoutes", "POST /api/device/fota 收到旧字段 enabled（语义是「禁用」），请改用 auto_update")
                !legacy
            }
            ?: true
        val success = owner.writer.writeValue(ConfigKey.FOTA_AUTO_UPDATE, enabled)
        if (success) owner.getUpstreamCache().prefetch("device:settings")
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "auto_update" to enabled,
                    "fota_disabled" to !enabled,
                ),
            ),
        )
    }

    internal suspend fun PipelineContext<Unit, ApplicationCall>.samba() {
        val body = call.receiveJsonObject()
        // As with roam, only an explicit true enables samba.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull == true
        val success = owner.writer.writeValue(ConfigKey.SAMBA, enabled)
        if (success) owner.getUpstreamCache().prefetch("device:settings")
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "enabled" to enabled,
                ),
            ),
        )
    }
}
