package unnamed

import android.content.SharedPreferences
import java.time.LocalDate
import java.time.ZoneId

/**
 * The device's data plan, kept in the app's preferences; /api/device/plan reads it. A plan runs
 * [Expiry.durationDays] days from its start date (yyyy-MM-dd, local time); mode "off" has no expiry.
 */
class PlanRepository(private val preferences: SharedPreferences) {
    class Expiry(val mode: String, val startDate: String?, val durationDays: Int, val notifyDays: Int)

    class Countdown(val expiryAt: Long, val daysLeft: Long)

    fun expiry() = Expiry(
        preferences.getString("plan_expiry_mode", "off") ?: "off",
        preferences.getString("plan_start_date", null)?.takeIf { it.isNotBlank() },
        preferences.getInt("plan_duration_days", 30),
        preferences.getInt("plan_notify_days", 3),
    )

    private fun startMs(expiry: Expiry): Long? = expiry.startDate?.let { date ->
        runCatching { LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
    }

    /** When the plan ends and the whole days left until then (0 once it has ended); null without a plan. */
    fun countdown(now: Long): Countdown? {
        val expiry = expiry()
        if (expiry.mode == "off") return null
        val start = startMs(expiry) ?: return null
        val expiryAt = start + expiry.durationDays * DAY_MS
        return Countdown(expiryAt, ((expiryAt - now + DAY_MS - 1) / DAY_MS).coerceAtLeast(0))
    }

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        /** The start and end of a fixed plan, over which its usage counts; null for any other mode. */
        @JvmStatic
        fun fixedPeriod(repository: PlanRepository): Pair<Long, Long>? {
            if (repository.expiry().mode != "fixed") return null
            val countdown = repository.countdown(System.currentTimeMillis()) ?: return null
            return (countdown.expiryAt - repository.expiry().durationDays * DAY_MS) to countdown.expiryAt
        }
    }
}
