package com.garmevel.controller.notify

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The webhook channel's settings: where events are posted, and which scenes, levels and how many a day. */
@Serializable
data class WebhookConfig(
    val preset: String = "generic",
    val enabled: Boolean = false,
    val url: String = "",
    val scenes: List<String> = emptyList(),
    @SerialName("min_level") val minLevel: String = "info",
    @SerialName("daily_limit") val dailyLimit: Int = 0,
) {
    companion object {
        /** The first fault of [cfg], or null. */
        fun validate(cfg: WebhookConfig): String? = when {
            cfg.enabled && !(cfg.url.startsWith("http://") || cfg.url.startsWith("https://")) -> "Webhook 地址必须以 http:// 或 https:// 开头"
            cfg.dailyLimit < 0 -> "每日上限（daily_limit）不能为负数"
            else -> null
        }
    }
}
