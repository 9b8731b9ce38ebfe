package unnamed

/**
 * The service behind the /api/config routes: the app's settings in [appConfig], and the pairing
 * password that restoring the defaults asks for, checked by [passwords].
 */
class ConfigService(@JvmField val appConfig: AppConfig, private val passwords: BlacklistService) {
    fun isPairingPasswordEnabled(): Boolean = passwords.hasPassword()

    fun requirePairingPassword(password: String): Boolean =
        passwords.checkPassword(password, "restore-defaults") == PasswordAccepted
}

/** The allowed ranges of the numeric settings that /api/config updates. */
object ConfigLimits {
    val port = 1024..65535
    val goformPort = 1..65535
    val qosShellMaxConcurrent = 1..16
    val qosCacheTtlMs = 0..600_000
    val qosGoformQueryMax = 1..32
    val qosGoformSetMax = 1..8
    val smsCodeCleanupHours = 1..720
    val planDurationDays = 1..3650
    val planNotifyDays = 0..365
}

/** The settings that /api/config writes and restoreOpsDefaults clears; the pairing settings are not among them. */
private val OPS_KEYS = listOf(
    "port", "goform_ip", "goform_port", "goform_password", "update_url", "update_mirror_base", "update_source_mode",
    "auto_start_on_boot", "log_enabled", "core_log_enabled", "app_log_enabled", "debug_mode", "goform_dump_enabled",
    "goform_command_enabled", "ttyd_enabled", "field_normalization_enabled", "qos_enabled", "qos_shell_max_concurrent",
    "qos_cache_ttl_ms", "qos_goform_query_max", "qos_goform_set_max", "sms_code_enabled", "sms_code_cleanup_hours",
    "sms_code_auto_copy", "thumb_prewarm_enabled", "thumb_prewarm_wifi_only", "sms_filter_exempt_verification_code",
    "sms_filter_store_full_body", "sms_code_seen_msg_id", "sms_blocked_seen_msg_id",
)

/** Puts every setting of [OPS_KEYS] back to its default; pairing and its password stay. */
fun AppConfig.restoreOpsDefaults() {
    val editor = prefs.edit()
    OPS_KEYS.forEach { editor.remove(it) }
    editor.apply()
}

val AppConfig.Companion.sourceModes: List<String> get() = listOf("auto", "direct", "mirror")

fun AppConfig.setSourceMode(mode: String) = prefs.edit().putString("update_source_mode", mode).apply()

private fun AppConfig.flag(key: String, default: Boolean = false) = prefs.getBoolean(key, default)

private fun AppConfig.setFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

private fun AppConfig.setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

private fun AppConfig.setLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

var AppConfig.smsCodeSeenMsgId: Long
    get() = prefs.getLong("sms_code_seen_msg_id", 0L)
    set(value) = setLong("sms_code_seen_msg_id", value)
var AppConfig.smsBlockedSeenMsgId: Long
    get() = prefs.getLong("sms_blocked_seen_msg_id", 0L)
    set(value) = setLong("sms_blocked_seen_msg_id", value)
var AppConfig.logEnabled: Boolean
    get() = flag("log_enabled", true)
    set(value) = setFlag("log_enabled", value)
var AppConfig.coreLogEnabled: Boolean
    get() = flag("core_log_enabled", true)
    set(value) = setFlag("core_log_enabled", value)
var AppConfig.appLogEnabled: Boolean
    get() = flag("app_log_enabled", true)
    set(value) = setFlag("app_log_enabled", value)
var AppConfig.debugMode: Boolean
    get() = flag("debug_mode")
    set(value) = setFlag("debug_mode", value)
var AppConfig.goformDumpEnabled: Boolean
    get() = flag("goform_dump_enabled")
    set(value) = setFlag("goform_dump_enabled", value)
var AppConfig.goformCommandEnabled: Boolean
    get() = flag("goform_command_enabled")
    set(value) = setFlag("goform_command_enabled", value)
var AppConfig.ttydEnabled: Boolean
    get() = flag("ttyd_enabled")
    set(value) = setFlag("ttyd_enabled", value)
var AppConfig.fieldNormalizationEnabled: Boolean
    get() = flag("field_normalization_enabled", true)
    set(value) = setFlag("field_normalization_enabled", value)
var AppConfig.qosEnabled: Boolean
    get() = flag("qos_enabled", true)
    set(value) = setFlag("qos_enabled", value)
var AppConfig.qosShellMaxConcurrent: Int
    get() = prefs.getInt("qos_shell_max_concurrent", 4)
    set(value) = setInt("qos_shell_max_concurrent", value)
var AppConfig.qosCacheTtlMs: Long
    get() = prefs.getLong("qos_cache_ttl_ms", 3000L)
    set(value) = setLong("qos_cache_ttl_ms", value)
var AppConfig.qosGoformQueryMax: Int
    get() = prefs.getInt("qos_goform_query_max", 4)
    set(value) = setInt("qos_goform_query_max", value)
var AppConfig.qosGoformSetMax: Int
    get() = prefs.getInt("qos_goform_set_max", 1)
    set(value) = setInt("qos_goform_set_max", value)
var AppConfig.smsCodeEnabled: Boolean
    get() = flag("sms_code_enabled")
    set(value) = setFlag("sms_code_enabled", value)
var AppConfig.smsCodeCleanupHours: Int
    get() = prefs.getInt("sms_code_cleanup_hours", 24)
    set(value) = setInt("sms_code_cleanup_hours", value)
var AppConfig.smsCodeAutoCopy: Boolean
    get() = flag("sms_code_auto_copy")
    set(value) = setFlag("sms_code_auto_copy", value)
var AppConfig.thumbPrewarmEnabled: Boolean
    get() = flag("thumb_prewarm_enabled")
    set(value) = setFlag("thumb_prewarm_enabled", value)
var AppConfig.thumbPrewarmWifiOnly: Boolean
    get() = flag("thumb_prewarm_wifi_only", true)
    set(value) = setFlag("thumb_prewarm_wifi_only", value)
var AppConfig.smsFilterExemptVerificationCode: Boolean
    get() = flag("sms_filter_exempt_verification_code", true)
    set(value) = setFlag("sms_filter_exempt_verification_code", value)
var AppConfig.smsFilterStoreFullBody: Boolean
    get() = flag("sms_filter_store_full_body")
    set(value) = setFlag("sms_filter_store_full_body", value)
