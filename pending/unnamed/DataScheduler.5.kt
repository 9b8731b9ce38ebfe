/*
 * Holds the device, database, socket and sensor dependencies and turns them into alert
 * coordinators. newReporter gives each coordinator lambdas instead of values, so the battery
 * reading, clock, boot-grace state and socket connection count are read fresh each time the
 * coordinator calls them.
 */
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

/**
 * The notifier, SMS DAO and settings are nullable, so the scheduler can be built without them.
 */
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

    /**
     * Arguments are positional, so keep the order: hook id, stableSeconds, then the battery,
     * clock, boot-grace and connected suppliers. Connected needs at least one socket: a count of 0
     * gives false and 1 gives true.
     */
    fun newReporter(stableSeconds: Long, signalHookId: String): AlertCoordinator =
        AlertCoordinator(
            signalHookId,
            stableSeconds,
            { deviceApi.battery() },
            { System.currentTimeMillis() },
            { isInBootGrace() },
            { wsManager.connectionCount > 0 },
        )
}
