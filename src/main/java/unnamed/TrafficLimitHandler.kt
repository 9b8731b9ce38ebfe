/*
 * Updates the device traffic limit from a JSON body. It parses limit fields, with a legacy
 * "value_underscore_code" size string taking precedence. It stores the auto-off flags in
 * preferences only when they change, writes the limit through the service's writer and answers
 * with a success flag.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class TrafficLimitHandler(
    private val service: ModemDefaults,
) {
    suspend operator fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>) {
        val call = pipeline.call
        val body = call.receiveJsonObject()
        // A missing or non-boolean value means disabled.
        val enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: false
        // Non-numeric text becomes null, so limit_value is then left out of the write.
        var limitValue: Long? =
            body["limit_value"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
                ?.toLongOrNull()
        // The check ignores case but keeps the original text, so "gb" is kept as "gb" and "KB"
        // becomes null.
        var limitUnit: String? =
            body["limit_unit"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
                ?.let { if (it.uppercase() in setOf("MB", "GB", "TB")) it else null }
        // Legacy "value_factor" form overrides limit_value and limit_unit.
        body["limit_size"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
            ?.let { if ("_" in it) it else null }
            ?.let { sizeStr ->
                AppLog.warn(
                    "DeviceRoutes",
                    "POST /api/device/data-limit \u6536\u5230\u65e7\u7684 limit_size \u590d\u5408\u4e32\uff08" +
                        sizeStr + "\uff09\uff0c\u8bf7\u6539\u7528 limit_value + limit_unit",
                )
                // Only strings containing "_" get here.
                val parts = sizeStr.split("_")
                // For "500_1", limitValue becomes 500 and limitUnit becomes MB. For "20_x",
                // limitUnit falls to GB. A non-numeric first part sets limitValue to null while
                // still setting a unit.
                limitValue = parts.getOrNull(0)?.trim()?.toLongOrNull()
                limitUnit = when (parts.getOrNull(1)?.trim()) {
                    "1" -> "MB"
                    "1048576" -> "TB"
                    else -> "GB"
                }
            }
        // These values are passed through as raw strings without validation.
        val alertPercent =
            body["alert_percent"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
        val autoClear = body["auto_clear"]?.jsonPrimitive?.booleanOrNull
        val clearDate =
            body["clear_date"]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
        val cacheSvc = service
        val prefs = cacheSvc.getConfig()
        val prevCfg = StreamUtils.loadTrafficAutoOffConfig(prefs)
        // Absent flags fall back to the stored config, so a body without them leaves auto-off
        // unchanged.
        val autoOffEnabled =
            body["auto_off_enabled"]?.jsonPrimitive?.booleanOrNull ?: prevCfg.enabled
        val autoOffRestore =
            body["auto_off_restore"]?.jsonPrimitive?.booleanOrNull ?: prevCfg.restoreOnReset
        // The preference is rewritten only when a flag differs from the stored config.
        if (Config(autoOffEnabled, autoOffRestore) != prevCfg) {
            prefs.prefs.edit()
                .putString(
                    "traffic_auto_off_config",
                    JsonObject(
                        mapOf(
                            "enabled" to JsonPrimitive(autoOffEnabled),
                            "restore_on_reset" to JsonPrimitive(
                                autoOffRestore
                            ),
                        )
                    ).toString()
                ).apply()
        }
        val writer = cacheSvc.writer
        // enabled is always sent, and every other key is included only when it has a value.
        val params = buildMap<String, Any> {
            put("enabled", enabled)
            limitValue?.let { put("limit_value", it) }
            limitUnit?.let { put("limit_unit", it) }
            alertPercent?.let { put("alert_percent", it) }
            autoClear?.let { put("auto_clear", it) }
            clearDate?.let { put("clear_date", it) }
        }
        val payload = writer.writeValueDirect(ConfigKey.TRAFFIC_LIMIT, params)
        // When handleOutOfRange returns true, the handler stops without sending its own response.
        if (call.handleOutOfRange(payload)) return
        val success = payload.isAccepted()
        if (success)
            // The upstream cache is prefetched only after an accepted write.
            cacheSvc.getUpstreamCache().prefetch("device:traffic-limit")
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to success)))
    }
}
