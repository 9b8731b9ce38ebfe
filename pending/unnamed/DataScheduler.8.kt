/*
 * Polls a gateway client for device status and traffic-limit data, keeps the latest monthly byte
 * counters in a state flow, and passes usage against a limit to a battery reporter and a schedule
 * continuation. checkTrafficLimit is rate-limited through lastCheckTime and returns early when
 * there is no gateway or neither consumer is set. Each gateway call runs with a 5-second call
 * timeout inside an 8-second withTimeout. Failures are logged rather than thrown.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal class DataScheduler {
    private val logTag = "DataScheduler"

    @Volatile
    private var gateway: GoformClient? = null

    @Volatile
    private var lastCheckTime = 0L

    @Volatile
    private var sampler: ScheduleContinuation? = null
    private var settings: AppConfig? = null
    private var batteryReporter: BatteryReporter? = null

    /**
     * Holds the latest (rx, tx) monthly byte pair, and stays null until a status arrives with a
     * positive counter.
     */
    private val _trafficFlow = MutableStateFlow<Pair<Long, Long>?>(null)

    @Volatile
    private var lastCpuTime = 0L

    @Volatile
    private var lastMemoryTime = 0L

    /**
     * 执行流量限额检查
     */
    private suspend fun checkTrafficLimit(monthlyUsage: Long, currentTime: Long) {
        val gw = gateway ?: return
        val reporter = batteryReporter
        val listener = sampler
        if (reporter == null && listener == null) return
        // The interval is read in seconds from prefs and clamped to 60..3600, so 30 becomes 60,
        // which is 60,000 ms. Without settings it is 300,000 ms.
        val intervalMs = settings?.let {
            val sec = it.prefs.getInt("monitor_traffic_limit_check_sec", 300).coerceIn(60, 3600)
            sec * 1000L
        } ?: 300_000L
        if (currentTime - lastCheckTime < intervalMs) return
        // Set before the fetch, so a failed or timed-out check still waits a full interval before
        // the next attempt.
        lastCheckTime = currentTime

        try {
            val limitData = withTimeout(8_000L) {
                gw.fetchSuspendTask(GwTaskType.GET_TRAFFIC_LIMIT, timeoutMs = 5000L) as? JsonObject
            } ?: return

            val enabledRaw = limitData["enabled"]
            // A missing enabled field counts as enabled. A present value counts only when its text
            // is exactly "true" or "1".
            val isEnabled = enabledRaw?.let {
                it.jsonPrimitive.content.let { s -> s == "true" || s == "1" }
            } ?: true
            if (!isEnabled) return

            // A missing or non-numeric limit_bytes becomes 0, which ends this round.
            val limitBytes = limitData["limit_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            if (limitBytes <= 0) {
                // 无有效限额：本轮跳过；仅当 limit_value 非空且不为 "0" 时告警
                val limitValueRaw = limitData["limit_value"]
                val limitValueStr = limitValueRaw?.jsonPrimitive?.contentOrNull
                if (limitValueStr != null && limitValueStr != "0") {
                    AppLog.warn(logTag, "traffic limit enabled but limit_bytes=0 (raw limit_value=$limitValueStr) —— 预警与自动关网本轮跳过，请检查归一化开关/固件字段")
                }
                return
            }

            // Defaults to 80 and is narrowed to Int for both consumers.
            val alertPct = limitData["alert_percent"]?.jsonPrimitive?.longOrNull ?: 80L
            // A non-null sumTrafficBytes() result replaces the monthlyUsage passed in.
            val effectiveUsage = sumTrafficBytes() ?: monthlyUsage
            if (effectiveUsage != monthlyUsage) {
                AppLog.info(logTag, "traffic limit using fixed-plan accumulated usage ($effectiveUsage) instead of device monthly counter ($monthlyUsage)")
            }
            reporter?.checkUsage(effectiveUsage, limitBytes, alertPct.toInt())
            listener?.invoke(effectiveUsage, limitBytes, alertPct.toInt())
        } catch (e: TimeoutCancellationException) {
            AppLog.warn(logTag, "checkTrafficLimit timed out (8s)")
        } catch (e: Exception) {
            AppLog.error(logTag, "checkTrafficLimit failed: ${e.message}")
        }
    }

    private suspend fun collectGoformTraffic() {
        try {
            val status = withTimeout(8_000L) {
                // A null gateway yields null and returns the same way as a non-object response.
                gateway?.callGoform(GwTaskType.GET_DEVICE_STATUS, timeoutMs = 5000L) as? JsonObject
            } ?: return
            if (status.isEmpty()) return

            val monthlyRx = status["monthly_rx_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            val monthlyTx = status["monthly_tx_bytes"]?.jsonPrimitive?.longOrNull ?: 0L
            // When both counters are zero or missing, the flow and both recording calls are
            // skipped.
            if (monthlyRx > 0 || monthlyTx > 0) {
                _trafficFlow.value = Pair(monthlyRx, monthlyTx)
                updateTrafficBaseline(monthlyRx, monthlyTx)
                recordTrafficHourly(monthlyRx, monthlyTx)
            }

            val realtimeRx = status["realtime_rx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
            val realtimeTx = status["realtime_tx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
            // These fields receive the realtime rx and tx throughput, or 0 when the field is
            // absent.
            lastCpuTime = realtimeRx
            lastMemoryTime = realtimeTx
        } catch (e: TimeoutCancellationException) {
            AppLog.warn(logTag, "collectGoformTraffic timed out (8s): ${e.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect goform traffic", e)
        }
    }

}
