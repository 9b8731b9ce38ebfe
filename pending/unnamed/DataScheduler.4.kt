package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.SmsReadState
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.TrafficRecord
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

@Singleton
class DataScheduler @Inject constructor(
    private val appScope: ConfigHolder3,
    private val dispatcherScope: CoroutineScope4,
    private val deviceTracker: ApiRoutes,
    private val batchWriter: AlertHandler,
    private val webSocket: WebSocketManager,
    private val batteryMonitor: DelayProvider,
    private val deviceInfo: DeviceApi,
    private val secondarySource: ClientReadyCheck,
    private val alertChecker: MediaTypeParser,
    private val batteryDeclared: Boolean,
) {
    private val logTag = "DataScheduler"

    private var collectJob: SuspendTask? = null
    private var cleanupJob: SuspendTask? = null

    @Volatile private var active = false
    @Volatile private var enabled = false
    private val alertPending = AtomicInteger(0)

    var session: RuleEngine? = null

    var logger: AsyncResultService? = null

    private var batteryReporter: BatteryReporter? = null

    private var bootGraceMs: Long = 0L

    @Volatile private var alertPercent: Int? = null

    /**
     * 仅当 sms_initialized 未置位时执行：拉取最多 200 条短信写入 sms_read_state（is_read=1），
     * 并把其中最大的 msg_id 记为 sms_high_water_mark，最后置位 sms_initialized。
     */
    private suspend fun initSmsReadState() {
        val dao = smsReadStateDao ?: return
        val cfg = settings ?: return
        val initialized = cfg.prefs.getBoolean("sms_initialized", false)
        try {
            if (initialized) return

            // 拉取最多 200 条短信作为初始已读集
            val ctx = logger ?: return
            val recentMessages = ctx.queryMessages(null, 200, 0, null, false)
            if (recentMessages.isEmpty()) {
                // SMS DB 为空 → 直接标记已初始化
                cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
                return
            }

            // 批量标记为已读 + 记录最高 msg_id 作为高水位
            val entities = recentMessages.map {
                SmsReadState(msg_id = it.id, is_read = true, updated_at = it.timestamp)
            }
            dao.insertAll(entities)

            // maxOf cannot throw here because the empty list already returned.
            val maxId = entities.maxOf { it.msg_id }
            cfg.prefs.edit().putLong("sms_high_water_mark", maxId).apply()

            // The flag is written last, so a failure during the insert leaves it unset.
            cfg.prefs.edit().putBoolean("sms_initialized", true).apply()
            AppLog.info(logTag, "SMS read state initialized: ${entities.size} messages marked as read, highWaterMark=$maxId")
        } catch (e: Exception) {
            AppLog.error(logTag, "SMS read state initialization failed", e)
        }
    }

}
