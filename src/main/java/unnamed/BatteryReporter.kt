package unnamed

import java.time.LocalDate
import java.time.ZoneId
import com.garmevel.core.database.AlertDao
import com.garmevel.core.database.AlertRecord
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps the device's alerts in [alertDao] and counts them; device events are stored there too and sent through
 * [dispatcher] (scene events) while the notification [settings] enable them.
 */
class BatteryReporter(
    val alertDao: AlertDao,
    private val dispatcher: NotificationDispatcher? = null,
    val settings: StateFlow<NotificationConfig> = MutableStateFlow(NotificationConfig()),
) {
    /** Stores the event of [type] as an alert and notifies it; [value] and [threshold] as the alert gives them. */
    suspend fun sendEvent(type: String, level: String, message: String, value: String?, threshold: String, extra: Map<String, String>?) {
        alertDao.insert(AlertRecord(type = type, level = level, message = message, value = value.orEmpty(), threshold = threshold))
        dispatcher?.emit(NotifyEvent("events", type, NotifyLevel.fromWire(level), message, body = message, extra = extra.orEmpty()))
    }

    /** The alerts under the list filters (null leaves a filter out; unread keeps the unacknowledged), counted in all and by level and type. */
    suspend fun countAlerts(level: String?, type: String?, unread: Boolean, startTime: Long?, endTime: Long?): AlertCounts {
        val rows = alertDao.getRecordsSince(startTime ?: Long.MIN_VALUE).filter {
            (endTime == null || it.timestamp <= endTime) && (level == null || it.level == level) &&
                (type == null || it.type == type) && (!unread || !it.acknowledged)
        }
        return AlertCounts(rows.size, rows.groupingBy { it.level }.eachCount(), rows.groupingBy { it.type }.eachCount())
    }

    /**
     * Marks read the alerts with [ids] (all when null) of [type] and [level] (any when null); with [unreadOnly] the
     * ones already read are left out. The number marked.
     */
    suspend fun markNotificationsRead(ids: List<Long>?, type: String?, level: String?, unreadOnly: Boolean): Int =
        alertDao.getRecordsSince(Long.MIN_VALUE).filter {
            (ids == null || it.id in ids) && (type == null || it.type == type) && (level == null || it.level == level) && (!unreadOnly || !it.acknowledged)
        }.sumOf { alertDao.acknowledge(it.id) }

    /**
     * The traffic limit notice: when [used] reaches [alertPercent] % of [limit], stores a traffic_limit alert and
     * notifies it, once a month (an alert of this month already stored holds it back).
     */
    suspend fun checkUsage(used: Long, limit: Long, alertPercent: Int) {
        val percent = used * 100 / limit
        val monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        if (percent < alertPercent || alertDao.getRecordsSince(monthStart).any { it.type == "traffic_limit" }) return
        sendEvent("traffic_limit", "warning", "本月流量已用 $percent%（阈值 $alertPercent%）", "$used", "$limit", null)
    }

    companion object {
        /** Whether [settings] let an event of [eventType] (one of the alert types) notify: the master switch. */
        fun isEventEnabled(settings: NotificationConfig, eventType: String): Boolean = settings.enabled && eventType in AlertTypes.ALERT_TYPES
    }
}

@Serializable
data class AlertCounts(
    val total: Int,
    @SerialName("by_level") val byLevel: Map<String, Int>,
    @SerialName("by_type") val byType: Map<String, Int>,
)
