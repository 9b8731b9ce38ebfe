package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.util.Base64

/**
 * The service behind the /api/wifi routes: reads the device's Wi-Fi settings, clients and access
 * control list over goform queries (the settings through the response cache, under "wifi:").
 */
class WifiService(val modem: ModemDefaults) {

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
    suspend fun loadDeviceConfig(): ApiResponse? = modem.client.queryRaw(listOf("station_list"))?.let { ApiResponse(it) }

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

    private fun decodePassword(text: String): String =
        runCatching { String(Base64.getDecoder().decode(text), Charsets.UTF_8) }.getOrDefault(text)

    companion object {
        val AP_KEYS = listOf("SSID", "AuthMode", "EncrypType", "Password", "ApMaxStationNumber", "ApBroadcastDisabled", "ChipIndex")
        const val SETTINGS_KEY = "wifi:settings"
        const val SETTINGS_TTL_MS = 30_000L
    }
}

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
