package unnamed

import com.garmevel.core.database.SignalRecord
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The modem's signal answer as a map (numeric readings as Int, rat/operator named), and that map as a [SignalRecord]. */
class SignalMapper {

    fun toMap(signal: JsonObject?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        if (signal == null) return map
        for ((key, value) in signal) {
            val text = (value as? JsonPrimitive)?.contentOrNull
            map[NAMES[key] ?: key] = if (key in NUMERIC) text?.trim()?.toDoubleOrNull()?.toInt() ?: 0 else text ?: value
        }
        return map
    }

    fun toRecord(map: Map<String, Any?>): SignalRecord = SignalRecord(
        rsrp = (map["rsrp"] as? Number)?.toInt() ?: 0,
        sinr = (map["sinr"] as? Number)?.toInt() ?: 0,
        rsrq = (map["rsrq"] as? Number)?.toInt() ?: 0,
        rssi = (map["rssi"] as? Number)?.toInt() ?: 0,
        rat = map["rat"] as? String ?: "",
        operator = map["operator"] as? String ?: "",
    )

    companion object {
        private val NUMERIC = setOf("rsrp", "sinr", "rsrq", "rssi", "signalbar")
        private val NAMES = mapOf("network_type" to "rat", "network_provider" to "operator")
    }
}
