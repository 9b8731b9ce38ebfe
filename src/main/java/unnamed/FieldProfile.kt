package unnamed

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/** The groups of modem fields that are read together. */
enum class FieldGroup { DEVICE, NETWORK, SIGNAL, LAN, WIFI, WIFI_CLIENTS, TRAFFIC, BATTERY }

/** One field of the profile: its name in the app, its group, its label and the goform keys that may carry it, first wins. */
class FieldSpec(val key: String, val group: FieldGroup, val label: String, val sources: List<String>)

/** A profile field found in a modem reply: the goform key it came from and its value. */
class FieldMatch(val sourceKey: String, val value: JsonElement)

/** One row of the field coverage: a profile field and the goform key that answered it, null when none did. */
class FieldRow(val key: String, val group: FieldGroup, val sourceKey: String?, val label: String)

/** What normalization does with a profile field the modem did not answer. */
enum class MissingPolicy { DROP }

/** The field profile of the modem's goform API, "zte-goform": which goform keys carry each field. */
class FieldProfile {
    companion object {
        @JvmField
        val DEFAULT = FieldProfile()

        val fields: List<FieldSpec> = listOf(
            FieldSpec("model", FieldGroup.DEVICE, "Model", listOf("model_name")),
            FieldSpec("firmware", FieldGroup.DEVICE, "Firmware", listOf("wa_inner_version", "cr_version")),
            FieldSpec("hardware", FieldGroup.DEVICE, "Hardware", listOf("hardware_version")),
            FieldSpec("imei", FieldGroup.DEVICE, "IMEI", listOf("imei")),
            FieldSpec("imsi", FieldGroup.DEVICE, "IMSI", listOf("imsi")),
            FieldSpec("iccid", FieldGroup.DEVICE, "ICCID", listOf("iccid", "ziccid")),
            FieldSpec("msisdn", FieldGroup.DEVICE, "Phone number", listOf("msisdn")),
            FieldSpec("network_type", FieldGroup.NETWORK, "Network type", listOf("network_type")),
            FieldSpec("operator", FieldGroup.NETWORK, "Operator", listOf("network_provider", "network_provider_fullname")),
            FieldSpec("ppp_status", FieldGroup.NETWORK, "Connection", listOf("ppp_status")),
            FieldSpec("wan_ip", FieldGroup.NETWORK, "WAN IPv4", listOf("wan_ipaddr")),
            FieldSpec("wan_ipv6", FieldGroup.NETWORK, "WAN IPv6", listOf("ipv6_wan_ipaddr")),
            FieldSpec("apn", FieldGroup.NETWORK, "APN", listOf("wan_apn")),
            FieldSpec("network_mode", FieldGroup.NETWORK, "Network mode", listOf("net_select", "BearerPreference")),
            FieldSpec("signal_bars", FieldGroup.SIGNAL, "Signal bars", listOf("signalbar")),
            FieldSpec("rssi", FieldGroup.SIGNAL, "RSSI", listOf("rssi", "lte_rssi")),
            FieldSpec("rsrp", FieldGroup.SIGNAL, "RSRP", listOf("rsrp", "lte_rsrp", "Z5g_rsrp")),
            FieldSpec("rsrq", FieldGroup.SIGNAL, "RSRQ", listOf("rsrq", "lte_rsrq")),
            FieldSpec("sinr", FieldGroup.SIGNAL, "SINR", listOf("sinr", "lte_snr", "Z5g_SINR")),
            FieldSpec("cell_id", FieldGroup.SIGNAL, "Cell ID", listOf("cell_id")),
            FieldSpec("band", FieldGroup.SIGNAL, "Band", listOf("lte_band", "nr5g_action_band")),
            FieldSpec("lan_ip", FieldGroup.LAN, "LAN IP", listOf("lan_ipaddr")),
            FieldSpec("netmask", FieldGroup.LAN, "Netmask", listOf("lan_netmask")),
            FieldSpec("mac", FieldGroup.LAN, "MAC", listOf("mac_address")),
            FieldSpec("dhcp_enabled", FieldGroup.LAN, "DHCP", listOf("dhcpEnabled")),
            FieldSpec("dhcp_start", FieldGroup.LAN, "DHCP start", listOf("dhcpStart")),
            FieldSpec("dhcp_end", FieldGroup.LAN, "DHCP end", listOf("dhcpEnd")),
            FieldSpec("dhcp_lease", FieldGroup.LAN, "DHCP lease", listOf("dhcpLease_hour")),
            FieldSpec("ssid", FieldGroup.WIFI, "SSID", listOf("SSID1")),
            FieldSpec("auth_mode", FieldGroup.WIFI, "Security", listOf("AuthMode")),
            FieldSpec("password", FieldGroup.WIFI, "Password", listOf("WPAPSK1")),
            FieldSpec("hidden", FieldGroup.WIFI, "Hidden SSID", listOf("HideSSID")),
            FieldSpec("max_clients", FieldGroup.WIFI, "Max clients", listOf("MAX_Access_num")),
            FieldSpec("enabled", FieldGroup.WIFI, "Wi-Fi on", listOf("wifi_onoff_state")),
            FieldSpec("clients", FieldGroup.WIFI_CLIENTS, "Clients", listOf("station_list")),
            FieldSpec("rx_bytes", FieldGroup.TRAFFIC, "Received", listOf("realtime_rx_bytes")),
            FieldSpec("tx_bytes", FieldGroup.TRAFFIC, "Sent", listOf("realtime_tx_bytes")),
            FieldSpec("rx_rate", FieldGroup.TRAFFIC, "Download rate", listOf("realtime_rx_thrpt")),
            FieldSpec("tx_rate", FieldGroup.TRAFFIC, "Upload rate", listOf("realtime_tx_thrpt")),
            FieldSpec("month_rx_bytes", FieldGroup.TRAFFIC, "Received this month", listOf("monthly_rx_bytes")),
            FieldSpec("month_tx_bytes", FieldGroup.TRAFFIC, "Sent this month", listOf("monthly_tx_bytes")),
            FieldSpec("battery_percent", FieldGroup.BATTERY, "Battery", listOf("battery_vol_percent")),
            FieldSpec("charging", FieldGroup.BATTERY, "Charging", listOf("battery_charging")),
        )

        /** The goform keys to query for a group, each once. */
        fun keysFor(group: FieldGroup): List<String> = fields.filter { it.group == group }.flatMap { it.sources }.distinct()
    }
}

/** Maps a modem reply onto the profile's fields. A key the modem answers with "" counts as not answered. */
object Normalizer {
    private fun answered(value: JsonElement?) = value != null && (value as? JsonPrimitive)?.contentOrNull?.isEmpty() != true

    /** The group's fields found in [raw], by field name. */
    fun normalize(raw: JsonObject, profile: FieldProfile, group: FieldGroup): Map<String, FieldMatch> {
        val found = LinkedHashMap<String, FieldMatch>()
        for (spec in FieldProfile.fields) {
            if (spec.group != group) continue
            val source = spec.sources.firstOrNull { answered(raw[it]) } ?: continue
            found[spec.key] = FieldMatch(source, raw.getValue(source))
        }
        return found
    }

    fun match(normalized: Map<String, FieldMatch>, spec: FieldSpec): FieldMatch? = normalized[spec.key]

    /** [raw] under the profile's field names; keys the profile does not know pass through as they are. */
    fun normalizeWith(raw: JsonObject, profile: FieldProfile, group: FieldGroup, policy: MissingPolicy): JsonObject {
        val out = LinkedHashMap<String, JsonElement>()
        val known = FieldProfile.keysFor(group).toSet()
        raw.forEach { (k, v) -> if (k !in known) out[k] = v }
        // With DROP, a field the modem did not answer is left out.
        normalize(raw, profile, group).forEach { (k, m) -> out[k] = m.value }
        return JsonObject(out)
    }
}

/** Writes the field coverage groups (kind 3: one object per group with its rows and counts). */
class GroupArrayBlock(
    private val kind: Int,
    private val groups: List<Triple<FieldGroup, Boolean, List<FieldRow>>>,
) : (JsonArrayBuilder) -> Unit {
    override fun invoke(builder: JsonArrayBuilder) {
        for ((group, queried, rows) in groups) builder.addJsonObject {
            put("group", group.name.lowercase())
            put("queried", queried)
            put("covered", rows.count { it.sourceKey != null })
            put("total", rows.size)
            put("fields", kotlinx.serialization.json.buildJsonArray {
                for (row in rows) addJsonObject {
                    put("key", row.key)
                    put("label", row.label)
                    put("source_key", row.sourceKey)
                    put("covered", row.sourceKey != null)
                }
            })
        }
    }
}
