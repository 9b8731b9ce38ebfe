package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URL

/** The geo check's result in the app's settings: geo_country (read by the update mirror choice) and geo_detected_at. */
class GeoPrefs(@JvmField val store: SharedPreferences) {
    /** When the stored country was detected (ms); read by [load]. */
    var detectedAt = 0L
        private set

    fun load() {
        detectedAt = store.getLong("geo_detected_at", 0L)
    }

    fun country(): String = store.getString("geo_country", "") ?: ""

    fun lastResultSummary(): String = "${country()}，测于 %tF".format(detectedAt)

    fun save(country: String, now: Long) {
        store.edit().putString("geo_country", country).putLong("geo_detected_at", now).apply()
        detectedAt = now
    }
}

/**
 * The geo-IP check: the country of this device's public address, from the geo-IP services that
 * DeviceProbeCoroutine2 names. Their host comes from the setting geo_api_url (the path of each
 * named address is kept); with the setting empty nothing is fetched.
 */
object GeoCheck {
    private const val RECHECK_MS = 7 * 24 * 3600 * 1000L

    /** Location-name prefixes of the text source → country code; the first match in this order wins. */
    @JvmField val countries: Map<String, String> = linkedMapOf(
        "中国香港" to "HK", "中国澳门" to "MO", "中国台湾" to "TW", "中国" to "CN", "香港" to "HK", "澳门" to "MO",
        "台湾" to "TW", "日本" to "JP", "韩国" to "KR", "新加坡" to "SG", "美国" to "US", "英国" to "GB",
        "德国" to "DE", "法国" to "FR", "俄罗斯" to "RU", "加拿大" to "CA", "澳大利亚" to "AU",
    )

    /** True when no country is stored or it was detected 7 days ago or more. */
    fun needsRecheck(prefs: GeoPrefs): Boolean =
        prefs.country().isBlank() || System.currentTimeMillis() - prefs.detectedAt >= RECHECK_MS

    /** Runs the check and stores a country found; null when no source answered one. */
    suspend fun detect(prefs: GeoPrefs): String? {
        @Suppress("UNCHECKED_CAST")
        val country = withContext(Dispatchers.IO, DeviceProbeCoroutine2(2, null, 0) as suspend CoroutineScope.() -> Any?) as String?
        if (country != null) prefs.save(country, System.currentTimeMillis())
        AppLog.info("GeoCheck", "地理位置检测结果: ${country ?: "无"}")
        return country
    }

    /** The body of a GET to the address, or null when the setting is empty, the call fails or answers non-2xx. */
    @JvmStatic fun fetchText(url: String): String? {
        val base = AppConfig.instance?.prefs?.getString("geo_api_url", "").orEmpty().trimEnd('/')
        if (base.isEmpty()) return null
        return runCatching {
            val c = URL(base + URL(url).path).openConnection() as HttpURLConnection
            c.connectTimeout = 5_000
            c.readTimeout = 5_000
            try {
                if (c.responseCode in 200..299) c.inputStream.bufferedReader().readText() else null
            } finally {
                c.disconnect()
            }
        }.getOrNull()
    }

    /** One text field of the JSON that the address answers; null when missing, null or blank. */
    @JvmStatic fun fetchJsonField(url: String, field: String): String? = fetchText(url)?.let { text ->
        runCatching { Json.parseToJsonElement(text).jsonObject[field]?.jsonPrimitive?.contentOrNull }.getOrNull()
    }?.takeIf { it.isNotBlank() }
}
