package unnamed

import android.content.SharedPreferences

/** The device's data plan, kept in the app's preferences; /api/device/plan reads and writes it. */
class PlanRepository(private val preferences: SharedPreferences)
