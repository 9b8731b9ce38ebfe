/*
 * Polls the device for one signal reading and turns it into a map and a SignalRecord through
 * SignalMapper. The record goes into signalBuffer only when rsrp, sinr and rssi are not all zero,
 * but the latest-value flows are updated every round. A filtered copy of the map is broadcast over
 * the WebSocket while enabled is set. After the isInBootGrace check, rsrp and the alert settings
 * are pushed to the battery reporter and monitor.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCodeDao
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class DataScheduler(
    private val devicePoller: DevicePoller,
    private val settings: Settings,
    private val database: AppDatabase,
    private val webSocket: WebSocketManager,
    private val batteryReporter: BatteryReporter?,
    private val smsReadStateDao: SmsReadStateDao,
    private val smsCodeDao: SmsVerificationCodeDao
) {
    private val logTag = "DataScheduler"

    // 信号编解码：JsonObject → Map、Map → SignalRecord（供 flush 使用）
    private val signalMapper = SignalMapper()

    // 接收每轮的 rsrp 与提醒设置
    private var batteryMonitor: BatteryMonitor? = null

    // 待入库的信号记录缓冲
    private val signalBuffer = ConcurrentLinkedQueue<SignalRecord>()
    private val signalBufferSize = AtomicInteger(0)

    // 最近一轮的实时下行 / 上行吞吐
    @Volatile private var lastCpuTime: Long = 0L
    /**
     * lastCpuTime holds realtime_rx_thrpt and lastMemoryTime holds realtime_tx_thrpt. Both keep
     * the previous values when a poll yields null, and they become 0 when a field is missing or
     * not a whole number.
     */
    @Volatile private var lastMemoryTime: Long = 0L

    // collectSignal 的 flush 守卫诊断计数（仅 rsrp/sinr/rssi 全 0 才跳过）。连续 10 轮
    // 未入库打一条诊断，便于定位「信号曲线出现断层」。
    private var signalFlushSkipCount: Int = 0

    // ========== 信号数据（最新快照，供 API 当前值查询） ==========
    private val _latestSignal = MutableStateFlow<SignalRecord?>(null)
    private val _latestSignalMap = MutableStateFlow<Map<String, Any?>>(emptyMap())

    // ========== 状态 ==========
    @Volatile private var collectJob: Job? = null
    @Volatile private var running = false
    @Volatile private var enabled = false
    @Volatile private var connected: Boolean? = null

    /**
     * Everything except cancellation is caught, so one bad round only logs an error. Rethrowing
     * CancellationException keeps the calling job cancellable.
     */
    private suspend fun collectSignal() {
        try {
            // 读取超时或失败时本轮按空数据处理
            val signal: JsonObject? = try {
                // TimeoutCancellationException is a subclass of CancellationException, so it must
                // be caught first. Otherwise a 5-second timeout would be rethrown and end
                // collection instead of giving null.
                withTimeout(5000L) { devicePoller.fetchSignal() }
            } catch (e: TimeoutCancellationException) {
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (signal != null) {
                val rx = signal["realtime_rx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
                val tx = signal["realtime_tx_thrpt"]?.jsonPrimitive?.longOrNull ?: 0L
                lastCpuTime = rx
                lastMemoryTime = tx
            }
            // signal may be null here, and a failed poll still produces a record and updates the
            // latest snapshot.
            val signalMap = signalMapper.toMap(signal)
            val record = signalMapper.toRecord(signalMap)
            if (record.rsrp == 0 && record.sinr == 0 && record.rssi == 0) {
                // The prefix increment fires the warning once, on the tenth consecutive all-zero
                // round. Later rounds keep counting silently.
                if (++signalFlushSkipCount == 10) {
                    AppLog.warn(
                        logTag,
                        "Diag: 信号全 0 连续 10 轮未入库（rsrp=" + record.rsrp + ", sinr=" + record.sinr +
                            ", rssi=" + record.rssi +
                            "）→ signal 曲线会出现断层；通常是 goform 5s 超时或 modem 未注册"
                    )
                }
            } else {
                val skipped = signalFlushSkipCount
                // Recovery is logged only if the warning above had fired.
                if (skipped >= 10) {
                    AppLog.info(logTag, "Diag: 信号恢复入库（此前连续 " + skipped + " 轮全 0 未入库）")
                }
                signalFlushSkipCount = 0
                offerBounded(signalBuffer, record, signalBufferSize)
            }
            _latestSignal.value = record
            _latestSignalMap.value = signalMap

            // 广播时略去空字符串和空 JSON 值
            val payload = LinkedHashMap<String, Any?>()
            for ((key, value) in signalMap) {
                // A JsonElement counts as empty when its text, with surrounding quotes trimmed, is
                // empty, so a JSON "" is dropped. Other value types are always kept.
                val empty = when (value) {
                    is String -> value.isEmpty()
                    is JsonElement -> value.toString().trim('"').isEmpty()
                    else -> false
                }
                if (empty) continue
                payload[key] = value
            }
            if (enabled) {
                webSocket.broadcast("signal", payload)
            }

            if (!isInBootGrace()) return

            // rsrp comes from the map rather than the record. A missing or non-numeric value
            // becomes 0 and skips both onSignal calls.
            val rsrp = (signalMap["rsrp"] as? Number)?.toInt() ?: 0
            if (rsrp != 0) {
                batteryReporter?.onSignal(rsrp)
                batteryMonitor?.onSignal(rsrp)
            }

            val alertEnabled = settings.isAlertEnabled()
            // When alerts are off, settings are not asked for a target and an empty string is
            // passed.
            val alertTarget = if (alertEnabled) settings.getAlertTarget() else ""
            batteryReporter?.updateAlert(alertTarget, alertEnabled)
            batteryMonitor?.updateAlert(alertTarget, alertEnabled)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect signal", e)
        }
    }
}
