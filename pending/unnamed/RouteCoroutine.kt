/*
 * Ktor route handlers, written as extension functions on the pipeline context. They read a JSON
 * request where one is needed, apply settings or gather status from the given services, and reply
 * with a map converted by ResponseFactory.toJsonElement. updateConfig runs each known key through
 * the companion validators. Those validators share two lists: field names that were applied and
 * rejection records. The lists become the response, so one bad field never stops the others.
 */
package unnamed

import android.content.Context
import com.garmevel.core.database.TrafficHourlyDao
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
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

class RouteCoroutine {
    /**
     * Each key is handled on its own, and a key that is absent or JSON null is skipped without a
     * record. Fields applied earlier stay applied when later ones are rejected. The reply always
     * has success true, even if every field was rejected.
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.updateConfig(config: AppConfig, syncFilters: suspend () -> Unit) {
        val json = call.receiveJsonObject()
        // accepted collects field names in the order they were applied. rejected collects maps
        // with field and reason, plus min and max when a range check failed.
        val accepted = arrayListOf<String>()
        val rejected = arrayListOf<Map<String, Any?>>()

        (json["goform_password"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.let { value ->
            when {
                // A value that is an object or array fails the JsonPrimitive cast and is ignored
                // silently. A JSON number is stored as its text. Any value containing *** is
                // rejected as masked rather than stored.
                value.isBlank() -> addRejection(rejected, "goform_password", "BLANK_VALUE")
                value.contains("***") -> addRejection(rejected, "goform_password", "MASKED_VALUE")
                else -> { config.password = value; accepted += "goform_password" }
            }
        }
        checkIntInRange(json, accepted, rejected, "port", ConfigLimits.port) { config.port = it }
        checkIntInRange(json, accepted, rejected, "goform_port", ConfigLimits.goformPort) { config.goformPort = it }
        // Message ids only need to parse as a Long; no range is checked.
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
                // Values longer than 253 characters get this same WRONG_TYPE reason as pattern
                // mismatches.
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
        // Follows the same rules as checkBoolean, but the value is applied through a setter
        // method.
        json["auto_start_on_boot"]?.takeIf { it !is JsonNull }?.let { element ->
            val value = (element as? JsonPrimitive)?.booleanOrNull
            if (value == null) {
                addRejection(rejected, "auto_start_on_boot", "WRONG_TYPE")
            } else {
                config.setAutoStartOnBoot(value)
                accepted += "auto_start_on_boot"
            }
        }

        // booleanOrNull takes the primitive's content strictly, so true, false and their quoted
        // forms pass, while 1 or "yes" is rejected as WRONG_TYPE.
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
        // The TTL is validated as an Int and then widened. A value that overflows Int is therefore
        // rejected as WRONG_TYPE even though the config field is a Long.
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

        // The sync runs once, after both sms_filter_ fields are applied, and only if at least one
        // of them was accepted.
        if (accepted.any { it.startsWith("sms_filter_") }) syncFilters()
        // A null mirror is skipped. Any string, blank included, is stored and counted as accepted.
        val mirrorValue = json["update_mirror_base"]?.jsonPrimitive?.contentOrNull
        mirrorValue?.let {
            config.prefs.edit().putString("update_mirror_base", it).apply()
            accepted += "update_mirror_base"
        }
        // Trimming and lowercasing let " AUTO " match the entry "auto" when that entry is in
        // AppConfig.sourceModes. An unknown mode is rejected without min or max.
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
            // This also runs when a mode was sent but rejected. For example,
            // {"update_source_mode":"x","update_mirror_base":""} stores "direct" and lists
            // update_source_mode under both rejected and accepted.
            val inferredMode = if (mirrorValue.isBlank()) "direct" else "auto"
            config.setSourceMode(inferredMode)
            accepted += "update_source_mode"
            AppLog.info("ConfigRoutes", "老客户端只下发了 update_mirror_base，已推导 update_source_mode=$inferredMode")
        }

        // Only these four fields set needs_restart. The hint text is empty otherwise.
        val needsRestart = accepted.any { it == "port" || it == "goform_ip" || it == "goform_port" || it == "goform_password" }
        val hint = if (needsRestart) "修改了认证或端口配置，需重启服务生效" else ""
        val response: Any? = mapOf("success" to true, "updated_fields" to accepted, "rejected_fields" to rejected,
            "needs_restart" to needsRestart, "hint" to hint)
        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }

    /**
     * Network type info is read through the hub cache under a fixed key with a 30000 ms argument.
     * Any exception is logged and leaves info null, so every field falls back to the modem and
     * container values.
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.networkStatus(routes: NetworkRoutes) {
        val info = try {
            val hub = NetworkRoutes.hubSource(routes)
            hub.cache.getOrLoad("hub:network-type-info", 30000L) { hub.networkTypeInfo() }
        } catch (e: Exception) {
            AppLog.warn("NetworkRoutes", "Failed to get network type info: " + e.message)
            null
        }
        // Blank strings count as missing, so the modem status names are used instead.
        val networkType = info?.networkType?.takeUnless { it.isBlank() }
        val operatorName = info?.networkProvider?.takeUnless { it.isBlank() }
        val pppStatus = info?.pppStatus
        val container = routes.container
        val mobileData = if (info != null) {
            // "disconnected" itself contains "connected", so the second test is required.
            // "ppp_connected" gives true, while "ppp_disconnected" gives false.
            info.pppStatus.contains("connected", true) && !info.pppStatus.contains("disconnected", true)
        } else {
            container.modem.connection.dataState.mobileDataIsConnected()
        }
        val response: Any? = mapOf(
            "network" to container.network.monitor.networkMap(),
            "mobile_data" to mobileData,
            "ppp_status" to (pppStatus ?: ""),
            "operator" to (operatorName ?: container.modem.status.operatorName()),
            "network_type" to (networkType ?: container.modem.status.networkTypeName())
        )
        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }

    suspend fun PipelineContext<Unit, ApplicationCall>.autoRevokePermissions(permissions: PermissionRoutes) {
        val json = call.receiveJsonObject()
        val requested = (json["permissions"] as? JsonArray)?.let { array ->
            val names = arrayListOf<String>()
            for (element in array) {
                // toString gives a JSON string with its quotes, which trim removes, and a number
                // as its digits. Blank names are dropped. A missing or non-array permissions value
                // leaves requested null.
                val name = element.toString().trim('"').takeUnless { it.isBlank() }
                if (name != null) names.add(name)
            }
            names
        }
        val before = withContext(Dispatchers.IO) { permissions.listPermissions() }
        // Without an explicit list every fixable permission is a target
        val targets = before.filter { it.fixable }.filter { entry ->
            requested == null || requested.any { it == entry.shortName || it == entry.permission }
        }
        // When there are no targets, neither grant nor disableAutoRevoke is called. The reply
        // reports zero counts with the current permission state.
        if (targets.isEmpty()) {
            val response: Any? = mapOf(
                "success" to true,
                "ok" to true,
                "attempted" to 0,
                "granted" to 0,
                "failed" to 0,
                "results" to emptyList<Any>(),
                "message" to "没有可补全的权限（要么都授上了，要么剩下的 shell 补不了）",
                "permissions" to PermissionRoutes.buildReport(permissions, before)
            )
            val body: JsonElement = ResponseFactory.toJsonElement(response)
            call.respond(body)
            return
        }
        // Grant comes first, then disabling auto-revoke, then a fresh listing. This order makes
        // the report show the state after both changes, and each step runs on the IO dispatcher.
        val results = withContext(Dispatchers.IO) { permissions.grant(targets) }
        val autoRevoke = withContext(Dispatchers.IO) { permissions.disableAutoRevoke() }
        val after = withContext(Dispatchers.IO) { permissions.listPermissions() }
        // Only results whose "ok" equals true count. success and ok are true when at least one
        // grant worked.
        val granted = results.count { it["ok"] == true }
        val response: Any? = mapOf(
            "success" to (granted > 0),
            "ok" to (granted > 0),
            "attempted" to results.size,
            "granted" to granted,
            "failed" to (results.size - granted),
            "results" to results,
            "auto_revoke" to autoRevoke,
            "permissions" to PermissionRoutes.buildReport(permissions, after)
        )
        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }

    suspend fun PipelineContext<Unit, ApplicationCall>.trafficExpiry(stats: StatsService, routes: NetworkRoutes) {
        val expiry = stats.expiry()
        val countdown = stats.countdown(System.currentTimeMillis())
        val period = StatsService.fixedPeriod(stats)
        // Usage is summed only when fixedPeriod returns a period, from hourly rows between its
        // first and second values. Rows of 100 rx plus 50 tx and 200 rx plus 0 tx give 350.
        val used: Long? = if (period == null) null else {
            val dao: TrafficHourlyDao = routes.container.core.database.trafficHourlyDao()
            val all = dao.listBetween(period.first, period.second)
            var total = 0L
            all.forEach { total += it.rxBytes + it.txBytes }
            total
        }

        // Missing countdown or usage values are reported as 0, and a missing start date as an
        // empty string. requires_auto_clear_off is true only in fixed mode.
        val response: Any? = mapOf(
            "mode" to expiry.mode,
            "start_date" to (expiry.startDate ?: ""),
            "duration_days" to expiry.durationDays,
            "notify_days" to expiry.notifyDays,
            "expiry_at" to (countdown?.expiryAt ?: 0L),
            "days_left" to (countdown?.daysLeft ?: 0L),
            "fixed_usage_bytes" to (used ?: 0L),
            "requires_auto_clear_off" to (expiry.mode == "fixed")
        )
        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }

    companion object {
        /**
         * Absent or null keys leave no trace. A non-primitive value or text that is not strictly a
         * boolean is rejected as WRONG_TYPE. Otherwise block runs before the field is recorded as
         * accepted.
         */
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

        /**
         * The range is inclusive. With 1..10, an 11 is rejected as OUT_OF_RANGE with min 1 and max
         * 10, and "abc" or 1.5 is rejected as WRONG_TYPE, also carrying min and max.
         */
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

        /**
         * Any value that parses as a Long is applied, so there is no range rejection here.
         */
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

        /**
         * Builds one rejection record. min and max come from range.first and range.last and appear
         * only when a range is passed.
         */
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
    }
}
