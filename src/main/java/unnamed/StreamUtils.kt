package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object StreamUtils {
    /**
     * The data-limit auto-off switches as TrafficLimitHandler stores them under
     * traffic_auto_off_config; both off when nothing (or nothing readable) is stored.
     */
    @JvmStatic
    fun loadTrafficAutoOffConfig(config: AppConfig): Config {
        val stored = runCatching {
            config.prefs.getString("traffic_auto_off_config", null)?.let { Json.parseToJsonElement(it).jsonObject }
        }.getOrNull()
        return Config(
            stored?.get("enabled")?.jsonPrimitive?.booleanOrNull ?: false,
            stored?.get("restore_on_reset")?.jsonPrimitive?.booleanOrNull ?: false,
        )
    }
}
