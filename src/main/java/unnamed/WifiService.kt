package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.util.Base64

/**
 * The service behind the /api/wifi routes: reads the device's Wi-Fi settings, clients and access
 * control list over goform queries (the settings through the response cache, under "wifi:"), and
 * writes them through the device settings writer.
 */
class WifiService(val modem: ModemDefaults) {

    val writer get() = modem.writer

    private val acl = WifiAclRequest(ApiHolder(modem.writer))

    private val cache get() = modem.getUpstreamCache()

    private suspend fun query(cmds: List<String>): Map<String, String>? =
        modem.client.queryRaw(cmds)?.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v.toString() }

    /** The access point as the device holds it (SSID, AuthMode, EncrypType, Password, ...), the Password decoded. */
    suspend fun readApConfig(): Map<String, String>? = query(AP_KEYS)?.filterValues { it.isNotEmpty() }?.let { ap ->
        ap + listOfNotNull(ap["Password"]?.let { "Password" to decodePassword(it) })
    }

    /** The Wi-Fi settings with the names the write routes take; null when the device gives none. */
    suspend fun readSettings(): JsonObject? {
        cache.getCached(SETTINGS_KEY)?.let { return it.jsonObject }
        val ap = readApConfig() ?: return null
        val extra = query(listOf("wifiPowerLevel", "sleep_sysIdleTimeToSleep")) ?: emptyMap()
        val settings = ResponseFactory.toJsonElement(mapOf(
            "ssid" to ap["SSID"],
            "auth_mode" to ap["AuthMode"],
            "encrypt_type" to ap["EncrypType"],
            "passphrase" to ap["Password"],
            "max_sta_num" to ap["ApMaxStationNumber"]?.toIntOrNull(),
            "broadcast_disabled" to ap["ApBroadcastDisabled"]?.toIntOrNull(),
            "chip_index" to ap["ChipIndex"],
            "power_level" to extra["wifiPowerLevel"]?.toIntOrNull(),
            "sleep_minutes" to extra["sleep_sysIdleTimeToSleep"]?.toIntOrNull(),
        )) as JsonObject
        cache.put(SETTINGS_KEY, settings, SETTINGS_TTL_MS)
        return settings
    }

    /** Drops the cached Wi-Fi settings after a write, so the next read asks the device. */
    suspend fun refresh() {
        cache.prefetch("wifi:*")
    }

    /** Whether the Wi-Fi module is on, and its band (chip1 2.4G, chip2 5G). */
    suspend fun readModuleInfo(): Map<String, String>? = query(listOf("wifi_onoff_state", "wifi_chip"))

    /** The connected clients (the device's station_list). */
    suspend fun loadStationList(): ApiResponse? = modem.client.queryRaw(listOf("station_list"))?.let { ApiResponse(it) }

    /** The access control list: mode, and the blocked and allowed devices; null when the device gives none. */
    suspend fun getAccessList(): WifiAccessControl? {
        val acl = query(listOf("AclMode", "BlackMacList", "BlackNameList", "WhiteMacList", "WhiteNameList")) ?: return null
        fun entries(macs: String?, names: String?): List<MacEntry> {
            val nameList = names.orEmpty().split(";")
            return macs.orEmpty().split(";").filter { it.isNotBlank() }
                .mapIndexed { i, mac -> MacEntry(mac, nameList.getOrElse(i) { "" }) }
        }
        return WifiAccessControl(acl["AclMode"].orEmpty(), entries(acl["BlackMacList"], acl["BlackNameList"]),
            entries(acl["WhiteMacList"], acl["WhiteNameList"]))
    }

    /** Sets the SSID, and the password when one is given, keeping the rest of the access point as read. */
    suspend fun connect(ssid: String, password: String?): ApplicationFailure {
        val config = readApConfig() ?: return UnavailableFailure(UNREADABLE)
        val state = DeviceCommandHelper.buildSsidConfig(config, ssid)
        if (password != null) state["passphrase"] = password
        return writer.validateAndWrite(ConfigKey.WIFI_AP, state)
    }

    /** Sets the password, keeping the rest of the access point as read. */
    suspend fun setPassword(password: String): ApplicationFailure {
        val config = readApConfig() ?: return UnavailableFailure(UNREADABLE)
        return writer.validateAndWrite(ConfigKey.WIFI_AP, DeviceCommandHelper.buildPassphraseConfig(config, password))
    }

    /** Sets the access point's given fields, the others as read. */
    suspend fun configure(
        ssid: String?, authMode: String?, encryptType: String?, passphrase: String?,
        maxStaNum: Int?, broadcastDisabled: Int?, chipIndex: String?,
    ): ApplicationFailure {
        val config = readApConfig() ?: return UnavailableFailure(UNREADABLE)
        return writer.validateAndWrite(ConfigKey.WIFI_AP,
            DeviceCommandHelper.buildApConfig(config, ssid, authMode, encryptType, passphrase, maxStaNum, broadcastDisabled, chipIndex))
    }

    /** Writes the access control list: the blocked and allowed devices and the mode. */
    suspend fun sendWifiAcl(blacklist: List<MacEntry>, whitelist: List<MacEntry>, mode: String): ApplicationFailure =
        acl.sendWifiAcl(blacklist, ArrayList(whitelist), mode)

    private fun decodePassword(text: String): String =
        runCatching { String(Base64.getDecoder().decode(text), Charsets.UTF_8) }.getOrDefault(text)

    companion object {
        val AP_KEYS = listOf("SSID", "AuthMode", "EncrypType", "Password", "ApMaxStationNumber", "ApBroadcastDisabled", "ChipIndex")
        const val UNREADABLE = "无法从设备读取 WiFi 设置"
        const val SETTINGS_KEY = "wifi:settings"
        const val SETTINGS_TTL_MS = 30_000L
    }
}

/** What WifiAclRequest writes through. */
class ApiHolder(@JvmField val configWriter: ConfigWriter)

/** One device in the access control list. */
class MacEntry(@JvmField val mac: String, @JvmField val name: String)

/** The device's Wi-Fi access control list. */
class WifiAccessControl(val mode: String, val blacklist: List<MacEntry>, val whitelist: List<MacEntry>) {
    fun toConfigMap(): Map<String, Any?> = mapOf(
        "mode" to mode,
        "blacklist" to blacklist.map { mapOf("mac" to it.mac, "name" to it.name) },
        "whitelist" to whitelist.map { mapOf("mac" to it.mac, "name" to it.name) },
    )
}
