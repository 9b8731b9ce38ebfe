package unnamed

import java.nio.charset.Charset

/**
 * The goform write table of the device profile: for each [ConfigKey] the command that carries it
 * (entries), and the value rules and converters that WifiParamMapper and ConfigProcessor use.
 */
object ApConfig {
    /** SHA256 as uppercase hex, as the backend password change expects it from the caller. */
    @JvmField val HASH_PATTERN = Regex("^[0-9A-F]{64}$")

    @JvmField val CONNECTION_MODES = listOf("auto_dial", "manual_dial")

    /** chip1 = 2.4G, chip2 = 5G. */
    @JvmField val WIFI_CHIPS = setOf("chip1", "chip2")

    @JvmField val AUTH_MODES = setOf("OPEN", "WPA2PSK", "WPA3PSK", "WPA2PSKWPA3PSK")

    @JvmField val MAX_STA_RANGE = 1..10

    @JvmField val CHIP_INDEXES = setOf("chip1", "chip2")

    @JvmField val MAC_PATTERN = Regex("^[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}$")

    @JvmField val IPV4_VALIDATOR = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    @JvmField val DIGITS = Regex("^\\d+$")

    /** The charset the device falls back to for text that is not UTF-8. */
    @JvmField val LEGACY_CHARSET: Charset = Charset.forName("GBK")

    /** Data-limit unit → the multiplier suffix of data_volume_limit_size (value_suffix, in MB). */
    @JvmField val UNIT_SUFFIXES = mapOf("MB" to "1", "GB" to "1024", "TB" to "1048576")

    /** The suffix of data_volume_limit_size read back as its unit (UNIT_SUFFIXES reversed). */
    @JvmField val UNIT_ALIASES = UNIT_SUFFIXES.entries.associate { (unit, suffix) -> suffix to unit }

    /** Bytes in one data-limit unit. */
    @JvmField val UNIT_BYTES = mapOf("MB" to 1048576L, "GB" to 1073741824L, "TB" to 1099511627776L)

    /** The BearerPreference values NetworkModes.normalizeMode can give that the device accepts. */
    @JvmField val BEARER_PREFERENCES = setOf("WL_AND_5G", "LTE_AND_5G", "Only_5G", "Only_LTE", "WCDMA_AND_LTE", "Only_WCDMA")

    /** true, 1, "1", "true", "on", "yes" → "1"; anything else → "0". */
    @JvmStatic
    fun toSwitchValue(value: Any?): String = when (value) {
        is Boolean -> if (value) "1" else "0"
        is Number -> if (value.toInt() != 0) "1" else "0"
        null -> "0"
        else -> if (value.toString().trim().lowercase() in setOf("1", "true", "on", "yes")) "1" else "0"
    }

    /** The roaming switch as the connection-mode command carries it. */
    @JvmStatic
    fun resolveValue(value: String?): Map<String, String> =
        mapOf("roam_setting_option" to if (toSwitchValue(value) == "1") "on" else "off")

    /** A list (or one string) as the device's ;-separated list. */
    @JvmStatic
    fun joinValues(value: Any?): String = toStringList(value).joinToString(";")

    /** A list, or a ;- or ,-separated string, as trimmed non-empty strings. */
    @JvmStatic
    fun toStringList(value: Any?): List<String> = when (value) {
        null -> emptyList()
        is Iterable<*> -> value.mapNotNull { it?.toString()?.trim()?.ifEmpty { null } }
        is Array<*> -> value.mapNotNull { it?.toString()?.trim()?.ifEmpty { null } }
        else -> value.toString().split(';', ',').mapNotNull { it.trim().ifEmpty { null } }
    }

    /** The trimmed text of a value, or [default] when it is absent or blank. */
    @JvmStatic
    fun valueOrDefault(value: Any?, default: String): String =
        value?.toString()?.trim()?.ifEmpty { null } ?: default

    /** UpgMode of the automatic firmware update: "1" on, "0" off. */
    @JvmStatic
    fun upgradeMode(value: Any?): String = toSwitchValue(value)

    /** LTE → 12, NR → 16 (the device's own codes pass as they are); anything else null. */
    @JvmStatic
    fun networkTypeCode(value: Any?): String? = when (value?.toString()?.trim()?.uppercase()) {
        "LTE", "4G", "12" -> "12"
        "NR", "5G", "16" -> "16"
        else -> null
    }

    /** A SIM slot 1~3 or "external"; anything else null. */
    @JvmStatic
    fun slotName(value: Any?): String? = when (val s = value?.toString()?.trim()?.lowercase()) {
        "1", "2", "3", "external" -> s
        else -> null
    }

    /** A single calibration value: the used data, with the time left at 0. */
    @JvmStatic
    fun calibrationValue(value: String?): Map<String, String> = mapOf(
        "calibration_way" to "data",
        "time" to "0",
        "data" to (value?.trim()?.ifEmpty { null } ?: "0"),
    )

    /**
     * Returns null when every present field is valid. Otherwise it returns the message for the
     * first failing field, checked in the order auth_mode, max_sta_num, chip_index. Absent keys are
     * not checked.
     */
    @JvmStatic
    fun validateApConfig(map: Map<String, Any?>): String? {
        val obj2 = map["auth_mode"]
        if (obj2 != null) {
            val obj3 = obj2.toString()
            // Compared as-is, with no trimming or case folding.
            if (!AUTH_MODES.contains(obj3)) {
                return "认证方式只支持 OPEN / WPA2PSK / WPA3PSK / WPA2PSKWPA3PSK（大小写敏感）"
            }
        }
        val obj4 = map["max_sta_num"]
        if (obj4 != null) {
            // Text that does not parse as an integer fails the same way as an out-of-range
            // number.
            val maxStations = obj4.toString().toIntOrNull()
            if (maxStations == null || !MAX_STA_RANGE.contains(maxStations)) {
                return "最大接入设备数必须是 1~10 的整数（中兴 F50 最大支持 10 个）"
            }
        }
        val obj5 = map["chip_index"]
        if (obj5 != null) {
            // Unlike auth_mode, surrounding whitespace is trimmed before the lookup.
            if (!CHIP_INDEXES.contains(obj5.toString().trim())) {
                return "chip_index 只支持 chip1 / chip2"
            }
        }
        return null
    }

    private fun wifi(variant: Int): (Map<String, Any?>) -> Any? = WifiParamMapper(variant)::invoke

    private fun wifiCheck(variant: Int): (Map<String, Any?>) -> String? = { WifiParamMapper(variant).invoke(it) as String? }

    private fun config(selector: Int): (Map<String, Any?>) -> Any? = ConfigProcessor(selector)::invoke

    private fun configCheck(selector: Int): (Map<String, Any?>) -> String? = { ConfigProcessor(selector).invoke(it) as String? }

    private fun switchOf(field: String): (Map<String, Any?>) -> Any? = { mapOf(field to toSwitchValue(it["value"])) }

    /** The data limit: only the fields given are sent; the state may hold them under "value". */
    private fun trafficLimitParams(state: Map<String, Any?>): Map<String, String> {
        val fields = state["value"] as? Map<*, *> ?: state
        return buildMap {
            fields["enabled"]?.let { put("data_volume_limit_switch", toSwitchValue(it)) }
            fields["limit_value"]?.let { value ->
                val unit = fields["limit_unit"]?.toString()?.trim()?.uppercase() ?: "GB"
                put("data_volume_limit_size", value.toString().trim() + "_" + (UNIT_SUFFIXES[unit] ?: "1024"))
            }
            fields["alert_percent"]?.let { put("data_volume_alert_percent", it.toString().trim()) }
            fields["auto_clear"]?.let { put("flux_clear_switch", toSwitchValue(it)) }
            fields["clear_date"]?.let { put("traffic_clear_date", it.toString().trim()) }
        }
    }

    @JvmField
    val entries: Map<ConfigKey, CommandSpec> = mapOf(
        ConfigKey.CONNECTION_MODE to CommandSpec("SET_CONNECTION_MODE", wifi(5), wifiCheck(6)),
        ConfigKey.ROAM to CommandSpec("SET_CONNECTION_MODE", wifi(15)),
        ConfigKey.PPP_DIAL to CommandSpec("CONNECT_NETWORK", wifi(17), builder = wifi(18)),
        ConfigKey.USB_PORT to CommandSpec("USB_PORT_SETTING", switchOf("usb_port_switch")),
        ConfigKey.RESTART_SCHEDULE to CommandSpec("RESTART_SCHEDULE_SETTING", wifi(26), wifiCheck(29)),
        ConfigKey.FACTORY_RESET to CommandSpec("FACTORY_RESET", wifi(0)),
        ConfigKey.BACKEND_PASSWORD to CommandSpec("CHANGE_PASSWORD", wifi(2), wifiCheck(3)),
        ConfigKey.NETWORK_MODE to CommandSpec("SET_BEARER_PREFERENCE", config(27), configCheck(28)),
        ConfigKey.WIFI_POWER to CommandSpec("SET_WIFI_POWER_LEVEL", wifi(7), wifiCheck(9)),
        ConfigKey.WIFI_SLEEP_IDLE_MINUTES to CommandSpec("SET_WIFI_SLEEP_INFO", wifi(23), wifiCheck(24)),
        ConfigKey.WIFI_ACL to CommandSpec("WIFI_MAC_FILTER", wifi(25), wifiCheck(27)),
        ConfigKey.WIFI_AP to CommandSpec("setAccessPointInfo", wifi(22), ::validateApConfig),
        ConfigKey.WIFI_SWITCH to CommandSpec("switchWiFiModule", wifi(10), wifiCheck(11), builder = wifi(12)),
        ConfigKey.WIFI_BAND to CommandSpec("switchWiFiChip", wifi(13), wifiCheck(14)),
        ConfigKey.LAN_DHCP to CommandSpec("DHCP_SETTING", config(15), configCheck(16)),
        ConfigKey.FLOW_CALIBRATION to CommandSpec("FLOW_CALIBRATION_MANUAL", config(24), configCheck(25)),
        ConfigKey.PERFORMANCE_MODE to CommandSpec("PERFORMANCE_MODE_SETTING", wifi(20)),
        ConfigKey.LED to CommandSpec("INDICATOR_LIGHT_SETTING", wifi(8)),
        ConfigKey.FOTA_AUTO_UPDATE to CommandSpec("SetUpgAutoSetting", config(17)),
        ConfigKey.SAMBA to CommandSpec("SAMBA_SETTING", switchOf("samba_switch")),
        ConfigKey.TRAFFIC_LIMIT to CommandSpec("DATA_LIMIT_SETTING", ::trafficLimitParams, { configCheck(13)(it["value"] as? Map<String, Any?> ?: it) }),
        ConfigKey.CELL_LOCK to CommandSpec("CELL_LOCK", config(18), configCheck(19)),
        ConfigKey.SIM_SLOT to CommandSpec("SET_SIM_SLOT", config(21), configCheck(22)),
    )
}
