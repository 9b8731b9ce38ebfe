package com.garmevel.controller.notify

import android.content.SharedPreferences
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The SMS channel's settings: the number that events are texted to, and which scenes, levels and how many a day. */
@Serializable
data class LocalSmsConfig(
    val enabled: Boolean = false,
    val phone: String = "",
    val scenes: List<String> = emptyList(),
    @SerialName("min_level") val minLevel: String = "warning",
    @SerialName("daily_limit") val dailyLimit: Int = 10,
) {
    companion object {
        private val PHONE = Regex("^\\+?[0-9]{3,20}$")

        /** The first fault of [cfg], or null. */
        fun validate(cfg: LocalSmsConfig): String? = when {
            cfg.enabled && !PHONE.matches(cfg.phone.trim()) -> "接收号码（phone）必须是 3..20 位数字（可带 + 前缀）"
            cfg.dailyLimit < 0 -> "每日上限（daily_limit）不能为负数"
            else -> null
        }
    }
}

/** The stored [LocalSmsConfig] (pref local_sms_config). */
class LocalSmsConfigStore(private val prefs: SharedPreferences) {
    fun load(): LocalSmsConfig = prefs.getString("local_sms_config", null)
        ?.let { runCatching { json.decodeFromString(LocalSmsConfig.serializer(), it) }.getOrNull() } ?: LocalSmsConfig()

    fun save(cfg: LocalSmsConfig) = prefs.edit().putString("local_sms_config", json.encodeToString(LocalSmsConfig.serializer(), cfg)).apply()

    companion object {
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
