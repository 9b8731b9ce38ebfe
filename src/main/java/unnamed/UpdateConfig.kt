package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.garmevel.core.database.TrafficHourlyDao
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.time.LocalDate
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull


suspend fun PipelineContext<Unit, ApplicationCall>.updateConfig(config: AppConfig, syncFilters: suspend () -> Unit) {
    val json = call.receiveJsonObject()
    val accepted = arrayListOf<String>()
    val rejected = arrayListOf<Map<String, Any?>>()

    (json["goform_password"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let { value ->
        when {
            value.isBlank() -> addRejection(rejected, "goform_password", "BLANK_VALUE")
            value.contains("***") -> addRejection(rejected, "goform_password", "MASKED_VALUE")
            else -> { config.password = value; accepted += "goform_password" }
        }
    }
    checkIntInRange(json, accepted, rejected, "port", ConfigLimits.port) { config.port = it }
    checkIntInRange(json, accepted, rejected, "goform_port", ConfigLimits.goformPort) { config.goformPort = it }
    checkLong(json, accepted, rejected, "sms_code_seen_msg_id") { config.smsCodeSeenMsgId = it }
    checkLong(json, accepted, rejected, "sms_blocked_seen_msg_id") { config.smsBlockedSeenMsgId = it }

    (json["goform_ip"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let { value ->
        val pattern = Pattern.compile("^[a-zA-Z0-9]([a-zA-Z0-9.\\-]*[a-zA-Z0-9])?$")
        if (value.isBlank()) {
            addRejection(rejected, "goform_ip", "BLANK_VALUE")
        } else if (value.length <= 253 && pattern.matcher(value).matches()) {
            config.ip = value
            accepted += "goform_ip"
        } else {
            addRejection(rejected, "goform_ip", "WRONG_TYPE")
        }
    }
    (json["update_url"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let { value ->
        if (!value.isBlank() && (value.startsWith("http://") || value.startsWith("https://"))) {
            config.prefs.edit().putString("update_url", value).apply()
            accepted += "update_url"
        } else {
            addRejection(rejected, "update_url", "WRONG_TYPE")
        }
    }
    json["auto_start_on_boot"]?.takeIf { it !is JsonNull }?.let { element ->
        val value = (element as? JsonPrimitive)?.booleanOrNull
        if (value == null) {
            addRejection(rejected, "auto_start_on_boot", "WRONG_TYPE")
        } else {
            config.autoStart = value
            accepted += "auto_start_on_boot"
        }
    }

    checkBoolean(json, accepted, rejected, "log_enabled") { config.logEnabled = it }
    checkBoolean(json, accepted, rejected, "core_log_enabled") { config.coreLogEnabled = it }
    checkBoolean(json, accepted, rejected, "app_log_enabled") { config.appLogEnabled = it }
    checkBoolean(json, accepted, rejected, "debug_mode") { config.debugMode = it }
    checkBoolean(json, accepted, rejected, "goform_dump_enabled") { config.goformDumpEnabled = it }
    checkBoolean(json, accepted, rejected, "goform_command_enabled") { config.goformCommandEnabled = it }
    checkBoolean(json, accepted, rejected, "ttyd_enabled") { config.ttydEnabled = it }
    checkBoolean(json, accepted, rejected, "field_normalization_enabled") { config.fieldNormalizationEnabled = it }
    checkBoolean(json, accepted, rejected, "qos_enabled") { config.qosEnabled = it }
    checkIntInRange(json, accepted, rejected, "qos_shell_max_concurrent", ConfigLimits.qosShellMaxConcurrent) { config.qosShellMaxConcurrent = it }
    checkIntInRange(json, accepted, rejected, "qos_cache_ttl_ms", ConfigLimits.qosCacheTtlMs) { config.qosCacheTtlMs = it.toLong() }
    checkIntInRange(json, accepted, rejected, "qos_goform_query_max", ConfigLimits.qosGoformQueryMax) { config.qosGoformQueryMax = it }
    checkIntInRange(json, accepted, rejected, "qos_goform_set_max", ConfigLimits.qosGoformSetMax) { config.qosGoformSetMax = it }
    checkBoolean(json, accepted, rejected, "sms_code_enabled") { config.smsCodeEnabled = it }
    checkIntInRange(json, accepted, rejected, "sms_code_cleanup_hours", ConfigLimits.smsCodeCleanupHours) { config.smsCodeCleanupHours = it }
    checkBoolean(json, accepted, rejected, "sms_code_auto_copy") { config.smsCodeAutoCopy = it }
    checkBoolean(json, accepted, rejected, "thumb_prewarm_enabled") { config.thumbPrewarmEnabled = it }
    checkBoolean(json, accepted, rejected, "thumb_prewarm_wifi_only") { config.thumbPrewarmWifiOnly = it }
    checkBoolean(json, accepted, rejected, "sms_filter_exempt_verification_code") { config.smsFilterExemptVerificationCode = it }
    checkBoolean(json, accepted, rejected, "sms_filter_store_full_body") { config.smsFilterStoreFullBody = it }

    if (accepted.any { it.startsWith("sms_filter_") }) syncFilters()
    val mirrorValue = json["update_mirror_base"]?.jsonPrimitive?.contentOrNull
    mirrorValue?.let {
        config.prefs.edit().putString("update_mirror_base", it).apply()
        accepted += "update_mirror_base"
    }
    val sourceModeValue = json["update_source_mode"]?.jsonPrimitive?.contentOrNull?.trim()?.lowercase()
    val modeWritten = sourceModeValue?.let { raw ->
        if (raw in AppConfig.sourceModes) {
            config.setSourceMode(raw)
            accepted += "update_source_mode"
            raw
        } else {
            addRejection(rejected, "update_source_mode", "OUT_OF_RANGE")
            null
        }
    }
    // Clients that only send the mirror base get a source mode derived from it
    if (modeWritten == null && mirrorValue != null) {
        val inferredMode = if (mirrorValue.isBlank()) "direct" else "auto"
        config.setSourceMode(inferredMode)
        accepted += "update_source_mode"
        AppLog.info("ConfigRoutes", "老客户端只下发了 update_mirror_base，已推导 update_source_mode=$inferredMode")
    }

    val needsRestart = accepted.any { it == "port" || it == "goform_ip" || it == "goform_port" || it == "goform_password" }
    val hint = if (needsRestart) "修改了认证或端口配置，需重启服务生效" else ""
    val response: Any? = mapOf("success" to true, "updated_fields" to accepted, "rejected_fields" to rejected,
        "needs_restart" to needsRestart, "hint" to hint)
    val body: JsonElement = ResponseFactory.toJsonElement(response)
    call.respond(body)
}

/**
 * POST or PUT /api/device/plan: the plan that GET reads, under its names there: mode ("off" or "fixed"), start_date
 * (yyyy-MM-dd), duration_days and notify_days, each checked as updateConfig checks its fields.
 */
suspend fun PipelineContext<Unit, ApplicationCall>.updatePlan(prefs: SharedPreferences) {
    val json = call.receiveJsonObject()
    val accepted = arrayListOf<String>()
    val rejected = arrayListOf<Map<String, Any?>>()
    val edit = prefs.edit()
    json["mode"]?.takeIf { it !is JsonNull }?.let { element ->
        val value = (element as? JsonPrimitive)?.takeIf { it.isString }?.content
        when {
            value == null -> addRejection(rejected, "mode", "WRONG_TYPE")
            value != "off" && value != "fixed" -> addRejection(rejected, "mode", "OUT_OF_RANGE")
            else -> { edit.putString("plan_expiry_mode", value); accepted += "mode" }
        }
    }
    json["start_date"]?.takeIf { it !is JsonNull }?.let { element ->
        val value = (element as? JsonPrimitive)?.takeIf { it.isString }?.content
        if (value == null || runCatching { LocalDate.parse(value) }.isFailure) addRejection(rejected, "start_date", "WRONG_TYPE")
        else { edit.putString("plan_start_date", value); accepted += "start_date" }
    }
    checkIntInRange(json, accepted, rejected, "duration_days", ConfigLimits.planDurationDays) { edit.putInt("plan_duration_days", it) }
    checkIntInRange(json, accepted, rejected, "notify_days", ConfigLimits.planNotifyDays) { edit.putInt("plan_notify_days", it) }
    edit.apply()
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "updated_fields" to accepted, "rejected_fields" to rejected)))
}

private fun checkBoolean(
    json: JsonObject,
    accepted: MutableList<String>,
    rejected: MutableList<Map<String, Any?>>,
    field: String,
    block: (Boolean) -> Unit
) {
    val element = json[field] ?: return
    if (element is JsonNull) return
    val value = (element as? JsonPrimitive)?.booleanOrNull
    if (value == null) { addRejection(rejected, field, "WRONG_TYPE"); return }
    block(value)
    accepted += field
}

private fun checkIntInRange(
    json: JsonObject,
    accepted: MutableList<String>,
    rejected: MutableList<Map<String, Any?>>,
    field: String,
    range: IntRange,
    block: (Int) -> Unit
) {
    val element = json[field] ?: return
    if (element is JsonNull) return
    val value = (element as? JsonPrimitive)?.intOrNull
    if (value == null) { addRejection(rejected, field, "WRONG_TYPE", range); return }
    if (value !in range) { addRejection(rejected, field, "OUT_OF_RANGE", range); return }
    block(value)
    accepted += field
}

private fun checkLong(
    json: JsonObject,
    accepted: MutableList<String>,
    rejected: MutableList<Map<String, Any?>>,
    field: String,
    block: (Long) -> Unit
) {
    val element = json[field] ?: return
    if (element is JsonNull) return
    val value = (element as? JsonPrimitive)?.longOrNull
    if (value == null) { addRejection(rejected, field, "WRONG_TYPE"); return }
    block(value)
    accepted += field
}

private fun addRejection(
    rejected: MutableList<Map<String, Any?>>,
    field: String,
    reason: String,
    range: IntRange? = null
) {
    rejected += buildMap {
        put("field", field)
        put("reason", reason)
        if (range != null) {
            put("min", range.first)
            put("max", range.last)
        }
    }
}
