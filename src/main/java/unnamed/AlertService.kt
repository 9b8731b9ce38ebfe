package unnamed

import com.garmevel.core.database.AlertDao
import java.time.Instant
import java.time.ZoneId

/** The service behind the /api/alerts routes; the group's handlers take it. */
class AlertService(alertDao: AlertDao) {
    val reporter = BatteryReporter(alertDao)
    val stats = AlertStats(alertDao)
}

/** Alert counts per day in the default time zone. */
class AlertStats(private val alertDao: AlertDao) {
    /** Day (yyyy-MM-dd) to the number of alerts raised from [start] up to, not including, [end]; oldest day first. */
    suspend fun countByDay(start: Long, end: Long): Map<String, Int> {
        val zone = ZoneId.systemDefault()
        return alertDao.getRecordsSince(start).filter { it.timestamp < end }
            .groupingBy { Instant.ofEpochMilli(it.timestamp).atZone(zone).toLocalDate().toString() }
            .eachCount().toSortedMap()
    }
}
