package unnamed

import com.garmevel.core.database.AlertDao
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Keeps the device's alerts in [alertDao] and counts them. */
class BatteryReporter(val alertDao: AlertDao) {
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
    suspend fun fetchNotifications(ids: List<Long>?, type: String?, level: String?, unreadOnly: Boolean): Int =
        alertDao.getRecordsSince(Long.MIN_VALUE).filter {
            (ids == null || it.id in ids) && (type == null || it.type == type) && (level == null || it.level == level) && (!unreadOnly || !it.acknowledged)
        }.sumOf { alertDao.acknowledge(it.id) }
}

@Serializable
data class AlertCounts(
    val total: Int,
    @SerialName("by_level") val byLevel: Map<String, Int>,
    @SerialName("by_type") val byType: Map<String, Int>,
)
