package unnamed

import com.garmevel.core.database.TrafficHourlyDao
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Per-day traffic of a period, summed from the hourly table in the default time zone. */
class TrafficStatsRepository(private val dao: TrafficHourlyDao) {
    class Day(val dayStart: Long, val rxBytes: Long, val txBytes: Long) {
        fun totalBytes() = rxBytes + txBytes
    }

    class Summary(val period: String, val rangeStart: Long, val rangeEnd: Long, val days: List<Day>) {
        fun rxBytes() = days.sumOf { it.rxBytes }
        fun txBytes() = days.sumOf { it.txBytes }
    }

    /** day is today, week the last 7 days with today, month the calendar month so far; each day of the range is listed. */
    suspend fun loadSummary(period: String, now: Long): Summary {
        val zone = ZoneId.systemDefault()
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val first = when (period) {
            "day" -> today
            "week" -> today.minusDays(6)
            "month" -> today.withDayOfMonth(1)
            else -> throw IllegalArgumentException("period must be day|week|month")
        }
        val start = first.atStartOfDay(zone).toInstant().toEpochMilli()
        val byDay = dao.listBetween(start, now).groupBy { Instant.ofEpochMilli(it.hourStart).atZone(zone).toLocalDate() }
        val days = generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(today) }.map { day: LocalDate ->
            val rows = byDay[day].orEmpty()
            Day(day.atStartOfDay(zone).toInstant().toEpochMilli(), rows.sumOf { it.rxBytes }, rows.sumOf { it.txBytes })
        }.toList()
        return Summary(period, start, now, days)
    }

    /** One line for the period: its days, and the download, upload and total volume. */
    fun describe(summary: Summary): String =
        "${summary.days.size} day(s): rx ${format(summary.rxBytes())}, tx ${format(summary.txBytes())}, total ${format(summary.rxBytes() + summary.txBytes())}"

    private fun format(bytes: Long): String {
        val units = listOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "$bytes B" else String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit])
    }
}
