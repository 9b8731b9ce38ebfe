package unnamed

import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.YearMonth

/** The guard that the data scheduler's traffic limit check hands the usage to. */
typealias TrafficAutoOffGuard = ScheduleService

/**
 * The data limit's auto-off: when the usage reaches the alert percent with the auto-off on, it sends the warning
 * through [dispatcher] and runs [TrafficAutoOffCoroutine], which switches mobile data off through [airplane] a minute
 * later; once a month (the stored traffic_auto_off_state names the month) and one run at a time ([busy]).
 */
class ScheduleService(
    @JvmField val config: AppConfig,
    @JvmField val airplane: MobileDataSwitch,
    private val dispatcher: NotificationDispatcher,
    private val scope: CoroutineScope,
) {
    @JvmField val tag = "TrafficAutoOff"

    @Volatile @JvmField var busy = false

    /** Sends the warning; true when a channel delivered it. */
    suspend fun sendNotice(title: String, body: String): Boolean =
        dispatcher.emit(NotifyEvent("traffic", "traffic_auto_off", NotifyLevel.CRITICAL, title, body = body)).values.any { it == DeliveryOutcome.Sent }

    /** The scheduler's sampler: [used] of [limit] bytes against [alertPercent]. */
    suspend fun check(used: Long, limit: Long, alertPercent: Int) {
        val policy = StreamUtils.loadTrafficAutoOffConfig(config)
        val percent = used * 100 / limit
        val cycle = YearMonth.now().toString()
        val state = config.prefs.getString("traffic_auto_off_state", null)?.let { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
        if (!policy.enabled || busy || percent < alertPercent || state?.get("cycle")?.jsonPrimitive?.contentOrNull == cycle) return
        busy = true
        scope.launch { TrafficAutoOffCoroutine(this@ScheduleService, cycle, "$percent", alertPercent, used, limit, policy)(this) }
    }
}

internal fun formatBytes(bytes: Long): String = FileService.formatSize(bytes)
