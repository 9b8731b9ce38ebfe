package unnamed

import android.os.SystemClock
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.BatteryHistoryRecord
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import com.garmevel.core.database.SignalRecord
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.TrafficRecord
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

class DataScheduler(
    private val deviceApi: DeviceApi,
    private val connectionMonitor: ConnectionMonitor,
    private val db: AppDatabase,
    private val wsManager: WebSocketManager,
    private val cpuSensor: CpuSensor,
    /** 本机型是否声明电池能力；未声明时跳过电量告警检查。 */
    private val batteryDeclared: Boolean,
    private val notificationManager: AlertNotifier?,
    private val smsDao: SmsReadStateDao?,
    private val settingsRepository: AppConfig?,
    /** 未配置时使用的启动保护期（毫秒）。 */
    private val bootGraceMs: Long,
    private val log: String,
    private val signalRepository: SignalRepository,
) {

    /** 最近一次读取的信号快照及其原始 map。 */
    private val lastSignalCache = MutableStateFlow<SignalRecord?>(null)
    private val lastSignalMap = MutableStateFlow<Map<String, Any?>?>(null)

    /**
     * 读取最新信号快照。
     *
     * 优先使用 10s 内的缓存快照（附带网络注册状态）；否则重新读取并更新缓存。
     */
    suspend fun loadSignalSnapshot(): Map<String, Any?> {
        val cached = lastSignalCache.value
        if (cached != null && System.currentTimeMillis() - cached.timestamp < 10_000L) {
            // The stored raw map is preferred. The rebuilt map leaves out zero or empty fields, so
            // a zero reading does not appear as a real value.
            val map = lastSignalMap.value ?: buildMap<String, Any?> {
                if (cached.rsrp != 0) put("rsrp", cached.rsrp)
                if (cached.sinr != 0) put("sinr", cached.sinr)
                if (cached.rsrq != 0) put("rsrq", cached.rsrq)
                if (cached.rssi != 0) put("rssi", cached.rssi)
                if (cached.rat.isNotEmpty()) put("rat", cached.rat)
                if (cached.operator.isNotEmpty()) put("operator", cached.operator)
            }
            // 网络注册状态单独读取后与 signal map 合并
            return LinkedHashMap(map).also { m -> m["network_registered"] = connectionMonitor.isNetworkRegistered() }
        }
        val map = signalRepository.loadSnapshot(null)
        val rec = SignalRepository.toRecord(map)
        lastSignalCache.value = rec
        lastSignalMap.value = map
        return map
    }

    fun newReporter(stableSeconds: Long, signalHookId: String): AlertCoordinator =
        AlertCoordinator(
            signalHookId,
            stableSeconds,
            { deviceApi.battery() },
            { System.currentTimeMillis() },
            { isInBootGrace() },
            { wsManager.connectionCount > 0 },
        )

    /**
     * 累加当前统计区间内每小时流量记录的收发字节数。
     * 区间不可用或查询失败时返回 null。
     */
    suspend fun sumTrafficBytes(): Long? {
        val (start, end) = TimeProvider.fixedPlanExpiry(
            TimeProvider({ settingsRepository?.prefs }, { db.trafficHourlyDao() })
        ) ?: return null
        return try {
            db.trafficHourlyDao().listBetween(start, end).sumOf { it.rxBytes + it.txBytes }
        } catch (_: Throwable) {
            null
        }
    }
}
