package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.SmsReadState
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCodeDao
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import java.util.concurrent.CancellationException

class DataScheduler {
    val dispatcher: TaskDispatcher

    val secondarySource: ClientReadyCheck
    val batchWriter: AlertHandler?
    val webSocket: WebSocketManager
    val database: AppDatabase
    val settings: AgentConfig?
    val smsCodeDao: SmsVerificationCodeDao?
    val smsReadStateDao: SmsReadStateDao?
    var session: RuleEngine? = null
    val logger: DeviceInfoSource?
    val smsRules: SmsRuleEngine?

    val scheduler: TaskScope

    val ioScope: TaskScope

    val lock = Any()

    @Volatile
    var active = false

    @Volatile
    var knownClients: LinkedHashMap<String, Boolean>? = null

    @Volatile
    var connected: Boolean? = null

    @Volatile
    var notificationDispatcher: MultiTaskCoroutine? = null

    @Volatile
    var enabled = false

    @Volatile
    var running = false

    @Volatile
    var retryCount = 0

    @Volatile
    var alertPercent: Int? = null

    @Volatile
    var lastEventTime = 0L

    val bootGraceMs: Long

    val batteryDeclared: Boolean

    val logTag: String

}
