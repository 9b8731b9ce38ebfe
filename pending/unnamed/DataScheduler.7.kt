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
    var batteryMonitor: BatteryMonitor? = null


    fun attachDeviceEventWatcher(watcher: SchedulerHook, sink: DeviceEventSink) {
        deviceEventWatcher = watcher
        deviceEventSink = sink
        AppLog.info(logTag, "DeviceEventWatcher attached")
    }

    fun attachTrafficAutoOffGuard(guard: TrafficAutoOffGuard) {
        trafficAutoOffGuard = guard
        AppLog.info(logTag, "TrafficAutoOffGuard attached")
    }
}
