package com.garmevel.notify

/** 通知事件级别。 */
enum class NotifyLevel(val label: String) {
    /** 提示。 */
    INFO("提示"),
    /** 警告。 */
    WARNING("警告"),
    /** 严重。 */
    CRITICAL("严重");

    /** 小写的枚举名。 */
    val wireName: String get() = name.lowercase()

    /** 按 [wireName] 即小写枚举名反查；未知返回 [INFO]。 */
    companion object {
        // Case-insensitive match; unknown names yield INFO instead of throwing.
        fun fromWire(name: String): NotifyLevel =
            entries.firstOrNull { it.wireName == name.lowercase() } ?: INFO
    }
}
