/*
 * Replaces the monitor collection preferences from a JSON request body: the body is decoded into
 * MonitorPreferences, checked field by field, and written to storage only if every check passes. A
 * decode failure or a rule violation ends in a 400 BAD_REQUEST response and nothing is stored. On
 * success, the whole object is saved as one JSON string, several fields are also saved under their
 * own int keys, and the four smart-loop values go through setSetting. The response echoes the
 * accepted preferences.
 */
package unnamed

import io.ktor.server.application.call
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 更新监控采集偏好设置。
 * 校验失败返回统一错误响应。
 */
class MonitorPreferencesHandler(private val route: MonitorConfigLoader) {
    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val call = this@handle.call
        val store = route.context
        val body = RequestHelpers.receiveJsonObject(call)
        // Any decoding exception, such as a wrong field type, is caught here. Its message goes
        // into the error text, and the handler returns before any write.
        val p = try {
            route.requestJson.decodeFromJsonElement(MonitorPreferences.serializer(), body)
        } catch (e: Exception) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "监控偏好字段类型不合法：${e.message}", emptyMap())
            return
        }
        // The when takes only the first failing branch, so one request reports at most one error,
        // in this order; null means every check passed. For example, a bad defaultHours together
        // with fillAlpha 2 reports only the defaultHours message.
        val error: String? = when {
            p.defaultHours !in MonitorConfigLoader.VALID_HOURS ->
                "默认时间范围（defaultHours）必须是 ${MonitorConfigLoader.VALID_HOURS.sorted().joinToString("/")} 之一，收到 ${p.defaultHours}"
            p.refreshIntervalSec !in 10..3600 -> "自动刷新间隔（refreshIntervalSec）必须在 10..3600 秒之间，收到 " + p.refreshIntervalSec
            p.fillAlpha < 0f || p.fillAlpha > 1f -> "图表填充透明度（fillAlpha）必须在 0..1 之间，收到 ${p.fillAlpha}"
            p.retentionDays !in 1..90 -> "历史保留天数（retentionDays）必须在 1..90 天之间，收到 " + p.retentionDays
            p.flushIntervalSec !in 5..300 -> "采集写入间隔（flushIntervalSec）必须在 5..300 秒之间，收到 " + p.flushIntervalSec
            p.alertScanSec !in 5..300 -> "告警扫描间隔（alertScanSec）必须在 5..300 秒之间，收到 " + p.alertScanSec
            p.idleIntervalSec !in 10..600 -> "空闲采集间隔（idleIntervalSec）必须在 10..600 秒之间，收到 " + p.idleIntervalSec
            p.thermalWarnC !in 50..90 -> "温控预警阈值（thermalWarnC）必须在 50..90℃ 之间，收到 " + p.thermalWarnC
            p.thermalCriticalC !in 55..100 -> "温控熔断阈值（thermalCriticalC）必须在 55..100℃ 之间，收到 " + p.thermalCriticalC
            // The cross-field check runs after both range checks. For example, warn 80 and
            // critical 80 pass their own ranges but fail here.
            p.thermalCriticalC <= p.thermalWarnC -> "熔断阈值必须高于预警阈值（收到 预警 ${p.thermalWarnC}℃ / 熔断 ${p.thermalCriticalC}℃）"
            p.thermalPauseSec !in 5..300 -> "熔断暂停时长（thermalPauseSec）必须在 5..300 秒之间，收到 " + p.thermalPauseSec
            p.trafficLimitCheckSec !in 60..3600 -> "套餐限额检查间隔（trafficLimitCheckSec）必须在 60..3600 秒之间，收到 " + p.trafficLimitCheckSec
            p.deviceEventCheckSec !in 15..600 -> "设备事件检查间隔（deviceEventCheckSec）必须在 15..600 秒之间，收到 " + p.deviceEventCheckSec
            p.smartLoopIdleBps !in 1024..1_073_741_824 -> "智能节拍零流量阈值（smartLoopIdleBps）必须在 1024..1073741824 bytes/s 之间，收到 ${p.smartLoopIdleBps}"
            p.smartLoopActiveBps !in 1024..1_073_741_824 -> "智能节拍中流量阈值（smartLoopActiveBps）必须在 1024..1073741824 bytes/s 之间，收到 ${p.smartLoopActiveBps}"
            p.smartLoopHeavyBps !in 1024..1_073_741_824 -> "智能节拍大流量阈值（smartLoopHeavyBps）必须在 1024..1073741824 bytes/s 之间，收到 ${p.smartLoopHeavyBps}"
            // For example, 2048/2048/4096 fails because the idle threshold equals the active one.
            p.smartLoopIdleBps >= p.smartLoopActiveBps || p.smartLoopActiveBps >= p.smartLoopHeavyBps -> "智能节拍三个阈值必须严格递增（零流量 < 中流量 < 大流量），收到 ${p.smartLoopIdleBps} / ${p.smartLoopActiveBps} / ${p.smartLoopHeavyBps} bytes/s"
            else -> {
                // Set difference against the known metric names. An empty enabledTypes passes, and
                // unknown names are sorted so the message is stable.
                val unknown = p.enabledTypes - MonitorConfigLoader.METRIC_NAMES
                if (unknown.isNotEmpty()) "监控指标开关（enabledTypes）含未知指标：${unknown.sorted().joinToString(",")}" else null
            }
        }
        if (error != null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", error, emptyMap())
            return
        }
        // 覆盖写使用 putString 而非 patch
        store.prefs.edit().putString("monitor_preferences", MonitorConfigLoader.json.encodeToString(MonitorPreferences.serializer(), p)).apply()
        // The checks above enforce the same bounds, so coerceIn leaves these values unchanged.
        // Each key gets its own edit and apply.
        store.prefs.edit().putInt("monitor_retention_days", p.retentionDays.coerceIn(1, 90)).apply()
        store.prefs.edit().putInt("monitor_flush_interval_sec", p.flushIntervalSec.coerceIn(5, 300)).apply()
        store.prefs.edit().putInt("monitor_alert_scan_sec", p.alertScanSec.coerceIn(5, 300)).apply()
        store.prefs.edit().putInt("monitor_idle_interval_sec", p.idleIntervalSec.coerceIn(10, 600)).apply()
        store.prefs.edit().putInt("monitor_thermal_warn_c", p.thermalWarnC.coerceIn(50, 90)).apply()
        store.prefs.edit().putInt("monitor_thermal_critical_c", p.thermalCriticalC.coerceIn(55, 100)).apply()
        store.prefs.edit().putInt("monitor_thermal_pause_sec", p.thermalPauseSec.coerceIn(5, 300)).apply()
        store.prefs.edit().putInt("monitor_traffic_limit_check_sec", p.trafficLimitCheckSec.coerceIn(60, 3600)).apply()
        store.prefs.edit().putInt("monitor_device_event_check_sec", p.deviceEventCheckSec.coerceIn(15, 600)).apply()
        // 同步智能节拍阈值与启用开关
        store.setSetting("smart_loop_idle_bps", p.smartLoopIdleBps.toString())
        store.setSetting("smart_loop_active_bps", p.smartLoopActiveBps.toString())
        store.setSetting("smart_loop_heavy_bps", p.smartLoopHeavyBps.toString())
        // smartLoopEnabled has no check and is stored as "true" or "false".
        store.setSetting("smart_loop_enabled", p.smartLoopEnabled.toString())
        // Echoes the decoded object p rather than re-reading it from storage.
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "preferences" to p)))
    }
}
