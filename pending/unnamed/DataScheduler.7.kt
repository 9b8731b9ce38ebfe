package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCodeDao
import java.time.LocalDate
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 设备数据采集定时器
 */
class DataScheduler(
    val deviceRepository: DeviceRepository,
    val webSocket: WebSocketManager,
    val dataProcessor: DeviceDataProcessor,
    val smsForwarder: SmsForwarder?,
    val smsReadStateDao: SmsReadStateDao,
    val settings: AppConfig?,
    val smsCodeDao: SmsVerificationCodeDao?,
    val smsReader: SmsReader,
    val networkMonitor: NetworkMonitor
) {

    @Volatile var trafficAutoOffGuard: TrafficAutoOffGuard? = null
    @Volatile var deviceEventSink: DeviceEventSink? = null
    @Volatile var notificationDispatcher: NotificationDispatcher? = null
    var batteryMonitor: BatteryMonitor? = null


    fun attachDeviceEventWatcher(watcher: SchedulerHook, sink: DeviceEventSink) {
        deviceEventWatcher = watcher
        deviceEventSink = sink
        AppLog.info(logTag, "DeviceEventWatcher attached")
    }

    fun attachNotificationDispatcher(dispatcher: NotificationDispatcher) {
        notificationDispatcher = dispatcher
        AppLog.info(logTag, "通知分发器" + "已接入")
    }

    fun attachTrafficAutoOffGuard(guard: TrafficAutoOffGuard) {
        trafficAutoOffGuard = guard
        AppLog.info(logTag, "TrafficAutoOffGuard attached")
    }

    /** 验证码开关打开时回扫历史短信；读取失败返回 false 以便下一轮重试 */
    suspend fun rescanHistorySmsCodes(reader: SmsReader, knownCodes: HashMap<String, Long>): Boolean {
        // Without a code store there is nothing to import, so this counts as done and is not
        // retried.
        if (smsCodeDao == null) {
            return true
        }
        val all: List<SmsRecord> = try {
            reader.readRecent(100)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.warn(logTag, "验证码回扫失败：读历史短信异常，下一轮重试: " + e.message)
            return false
        }
        var hours = 24
        val config = settings
        if (config != null) {
            hours = config.prefs.getInt("sms_code_cleanup_hours", 24)
        }
        // 24 hours gives a cutoff of now minus 86,400,000 ms. Zero or negative hours disables the
        // time filter.
        val cutoff = if (hours > 0) {
            System.currentTimeMillis() - hours * 3600000L
        } else {
            0L
        }
        val candidates = if (cutoff > 0L) {
            all.filter { it.timestamp >= cutoff }
        } else {
            all
        }
        val inserted = importSmsCodes(reader, candidates, knownCodes)
        AppLog.info(
            logTag,
            "验证码开关刚打开：回扫历史短信 ${candidates.size}/${all.size} 条（limit=100, 保留窗口=${hours}h），新入库 $inserted 条"
        )
        return true
    }
}
