package unnamed

import com.garmevel.api.websocket.Pusher
import com.garmevel.core.database.AlertDao
import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.GateVerdict
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyChannel
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.time.LocalTime

/** The notification settings (pref notification_config): the master switch, quiet hours and the history's bounds. */
@Serializable
data class NotificationConfig(
    val enabled: Boolean = true,
    @SerialName("dnd_enabled") val dndEnabled: Boolean = false,
    @SerialName("dnd_start_hour") val dndStartHour: Int = 23,
    @SerialName("dnd_end_hour") val dndEndHour: Int = 7,
    @SerialName("guard_interval_minutes") val guardIntervalMinutes: Int = 30,
    @SerialName("history_max_rows") val historyMaxRows: Int = 500,
    @SerialName("history_max_age_days") val historyMaxAgeDays: Int = 30,
)

/** The stored notification settings; the defaults when none are stored or they do not parse. */
fun AgentConfig.notificationConfig(): NotificationConfig =
    prefs.getString("notification_config", null)?.let { runCatching { NotificationService.handler.decodeFromString(NotificationConfig.serializer(), it) }.getOrNull() }
        ?: NotificationConfig()

/** [current] with the fields that [body] gives; a field of the wrong type throws. */
fun applyNotificationConfigPatch(current: NotificationConfig, body: JsonObject): NotificationConfig {
    val merged = NotificationService.handler.encodeToJsonElement(NotificationConfig.serializer(), current).jsonObject + body
    return NotificationService.handler.decodeFromJsonElement(NotificationConfig.serializer(), JsonObject(merged))
}

/** The push channel: every event as a notification over /ws/realtime, warnings and worse on the alert topic too. */
class PushChannel(private val pusher: Pusher) : NotifyChannel {
    override val id = "push"
    override val respectsMasterGate = true
    override val recordsHistory = false
    override val hasDeliveryConfirmation = false

    override fun isConfigured() = true

    override fun accepts(scene: String) = true

    override suspend fun deliver(event: NotifyEvent): DeliveryOutcome {
        pusher.push(PushNotification(event.type, event.level.wireName, event.pushTitle ?: event.title, event.body, event.timestamp, event.extra),
            event.level != NotifyLevel.INFO)
        return DeliveryOutcome.Sent
    }
}

/**
 * The service behind the /api/notifications routes: the settings ([settings] follows them), the dispatcher over
 * [channels] that they gate, and the notices kept in the alert table ([state]), which the routes mark read.
 */
class NotificationService(val config: AgentConfig, channels: List<NotifyChannel>, alertDao: AlertDao) {
    val dispatcher = NotificationDispatcher(channels, ::gate)
    val settings = MutableStateFlow(config.notificationConfig())
    val state = BatteryReporter(alertDao, dispatcher, settings)

    private fun gate(): GateVerdict = config.notificationConfig().let {
        NotificationDispatcher.gateOf(it.enabled, it.dndEnabled, it.dndStartHour, it.dndEndHour, LocalTime.now().hour)
    }

    companion object {
        val handler = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}

/** The running service's notification dispatcher, for the producers that reach it without a handle; null before the start. */
object SystemStatus {
    @Volatile var notificationDispatcher: NotificationDispatcher? = null
}
