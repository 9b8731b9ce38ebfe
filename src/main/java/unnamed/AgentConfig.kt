package unnamed

import android.content.SharedPreferences

/** The update settings: the update source (update_url), its mirror mode and the results the update flow records. */
class AgentConfig(@JvmField val prefs: SharedPreferences) {
    /** The update manifest's address; empty until set. */
    fun updateUrl(): String = prefs.getString("update_url", "") ?: ""

    /** update_source_mode: direct, mirror, or auto (the mirror for a device in China). */
    val mode: String get() = prefs.getString("update_source_mode", "auto") ?: "auto"

    /** The country the geo check found, or empty. */
    val country: String get() = prefs.getString("geo_country", "") ?: ""

    /** The version an update is installing. */
    fun recordTarget(version: String) = prefs.edit().putString("update_target_version", version).apply()

    /** The last update run's outcome, such as NEED_PUSH:... or ENV_FAIL:no_baseline. */
    fun recordEvent(result: String) = prefs.edit().putString("update_last_result", result).apply()
}
