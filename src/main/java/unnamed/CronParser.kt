package unnamed

import java.time.ZoneId

/** A parsed five-field cron expression (minute hour day-of-month month day-of-week, Sunday 0 or 7). */
class CronSchedule(
    private val minutes: Set<Int>,
    private val hours: Set<Int>,
    private val daysOfMonth: Set<Int>,
    private val months: Set<Int>,
    private val daysOfWeek: Set<Int>,
    val anyDayOfMonth: Boolean,
    val anyDayOfWeek: Boolean,
) {
    fun minuteMatches(v: Int) = v in minutes
    fun hourMatches(v: Int) = v in hours
    fun dayOfMonthMatches(v: Int) = v in daysOfMonth
    fun monthMatches(v: Int) = v in months
    fun dayOfWeekMatches(v: Int) = v in daysOfWeek
}

/** Parses the cron expressions of scheduled tasks; null for one that does not parse. */
object CronParser {
    val zone: ZoneId get() = ZoneId.systemDefault()

    fun parse(expr: String): CronSchedule? {
        val parts = expr.trim().split(Regex("\\s+"))
        if (parts.size != 5) return null
        val minutes = field(parts[0], 0, 59) ?: return null
        val hours = field(parts[1], 0, 23) ?: return null
        val dom = field(parts[2], 1, 31) ?: return null
        val months = field(parts[3], 1, 12) ?: return null
        val dow = field(parts[4], 0, 7)?.map { it % 7 }?.toSet() ?: return null
        return CronSchedule(minutes, hours, dom, months, dow, parts[2] == "*", parts[4] == "*")
    }

    /** One field: *, n, a-b, each with an optional /step, joined by commas. */
    private fun field(text: String, min: Int, max: Int): Set<Int>? {
        val out = mutableSetOf<Int>()
        for (item in text.split(',')) {
            val range = item.substringBefore('/')
            val step = if ('/' in item) item.substringAfter('/').toIntOrNull()?.takeIf { it > 0 } ?: return null else 1
            val (from, to) = when {
                range == "*" -> min to max
                '-' in range -> (range.substringBefore('-').toIntOrNull() ?: return null) to (range.substringAfter('-').toIntOrNull() ?: return null)
                else -> (range.toIntOrNull() ?: return null).let { if ('/' in item) it to max else it to it }
            }
            if (from < min || to > max || from > to) return null
            out += (from..to step step)
        }
        return out
    }
}
