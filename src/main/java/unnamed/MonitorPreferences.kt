package unnamed

import kotlinx.serialization.Serializable

/**
 * The monitor preferences that PUT /api/monitor/preferences takes and stores as "monitor_preferences";
 * MonitorConfigLoader.loadConfig reads them back.
 */
@Serializable
data class MonitorPreferences(
    @JvmField val enabledTypes: Set<String> = MonitorConfigLoader.METRIC_NAMES,
    @JvmField val refreshIntervalSec: Int = 30,
    @JvmField val defaultHours: Int = 24,
    @JvmField val alertsEnabled: Boolean = true,
    @JvmField val fillAlpha: Float = 0.2f,
    @JvmField val autoStart: Boolean = true,
    @JvmField val retentionDays: Int = 7,
    @JvmField val flushIntervalSec: Int = 30,
    @JvmField val alertScanSec: Int = 15,
    @JvmField val idleIntervalSec: Int = 60,
    @JvmField val thermalWarnC: Int = 70,
    @JvmField val thermalCriticalC: Int = 80,
    @JvmField val thermalPauseSec: Int = 20,
    @JvmField val trafficLimitCheckSec: Int = 300,
    @JvmField val deviceEventCheckSec: Int = 60,
    @JvmField val smartLoopEnabled: Boolean = true,
    @JvmField val smartLoopIdleBps: Long = ConfigReaders.SMART_LOOP_IDLE_BPS,
    @JvmField val smartLoopActiveBps: Long = ConfigReaders.SMART_LOOP_ACTIVE_BPS,
    @JvmField val smartLoopHeavyBps: Long = ConfigReaders.SMART_LOOP_HEAVY_BPS,
)

/** The smart-loop switch and its three traffic thresholds (bytes/s), as the smart_loop_* settings hold them. */
class LimitConfig(@JvmField val enabled: Boolean, @JvmField val limitBytes: Long, @JvmField val warnBytes: Long, @JvmField val periodStart: Long)

object ConfigReaders {
    const val SMART_LOOP_IDLE_BPS = 10_240L
    const val SMART_LOOP_ACTIVE_BPS = 1_048_576L
    const val SMART_LOOP_HEAVY_BPS = 10_485_760L

    /** Reads the smart_loop_* settings that MonitorPreferencesHandler writes with setSetting. */
    @JvmStatic
    fun readLimits(config: AppConfig): LimitConfig {
        val prefs = config.prefs
        return LimitConfig(
            prefs.getString("smart_loop_enabled", null)?.toBooleanStrictOrNull() ?: true,
            prefs.getString("smart_loop_idle_bps", null)?.toLongOrNull() ?: SMART_LOOP_IDLE_BPS,
            prefs.getString("smart_loop_active_bps", null)?.toLongOrNull() ?: SMART_LOOP_ACTIVE_BPS,
            prefs.getString("smart_loop_heavy_bps", null)?.toLongOrNull() ?: SMART_LOOP_HEAVY_BPS,
        )
    }
}

/** Stores one app setting as text. */
fun AppConfig.setSetting(key: String, value: String) = prefs.edit().putString(key, value).apply()
