package unnamed

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/**
 * The modem's goform field normalization under a field profile: [first] is the FieldProfile in use (null
 * while normalization is off), [second] the MissingPolicy for fields the modem does not answer.
 */
@Suppress("UNCHECKED_CAST")
class FieldNormalization {

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /** Normalization switched off: reads pass through unchanged. */
    constructor()

    constructor(profile: FieldProfile) {
        first = profile
        second = MissingPolicy.DROP
    }

    fun groupKeys(group: FieldGroup, fallback: List<String>): List<String> {
        if ((first as FieldProfile?) != null) {
            // The fallback is used both without a profile and when the profile lists no keys for
            // the group.
            val keys = FieldProfile.keysFor(group).takeIf { it.isNotEmpty() }
            if (keys != null) {
                return keys
            }
        }
        return fallback
    }

    suspend fun describeNormalization(fetch: suspend (List<String>) -> JsonObject?): JsonObject {
        val profile = first as FieldProfile?
        if (profile == null) {
            val map = LinkedHashMap<String, JsonElement>()
            map["normalization_enabled"] = JsonPrimitive(false)
            map["hint"] = JsonPrimitive("\u5b57\u6bb5\u5f52\u4e00\u5316\u5df2\u5173\u95ed\uff08field_normalization_enabled=false\uff09\uff0c\u6ca1\u6709\u767b\u8bb0\u8868\u53ef\u6bd4\u5bf9")
            return JsonObject(map)
        }
        val groups = ArrayList<Triple<FieldGroup, Boolean, List<FieldRow>>>(FieldGroup.entries.size)
        for (group in FieldGroup.entries) {
            val keys = FieldProfile.keysFor(group)
            // Groups with no keys are never fetched, and their rows report no source key.
            val raw: JsonObject? = if (!keys.isEmpty()) {
                readGroup(profile, group, keys, fetch)
            } else {
                null
            }
            val hasKeys = !keys.isEmpty()
            val normalized = if (raw == null) null else Normalizer.normalize(raw, profile, group)
            val specs = FieldProfile.fields.filter { it.group == group }
            val rows = specs.map { spec ->
                val match = if (normalized != null) Normalizer.match(normalized, spec) else null
                val sourceKey = match?.sourceKey
                FieldRow(spec.key, spec.group, sourceKey, spec.label)
            }
            groups.add(Triple(group, hasKeys, rows))
        }
        return buildJsonObject {
        put("normalization_enabled", JsonPrimitive(true))
        put("profile_id", JsonPrimitive("zte-goform"))
        put("profile_name", JsonPrimitive("ZTE goform\uff08F50 \u7b49\uff09"))
        putJsonArray("groups", GroupArrayBlock(3, groups))
        }
    }

    fun normalize(group: FieldGroup, raw: JsonObject?): JsonObject? {
        // Without a profile the raw map passes through unchanged, null included.
        val profile = first as FieldProfile? ?: return raw
        if (raw == null) {
            return null
        }
        return Normalizer.normalizeWith(raw, profile, group, second as MissingPolicy)
    }

    suspend fun readGroup(
        profile: FieldProfile,
        group: FieldGroup,
        keys: List<String>,
        fetch: suspend (List<String>) -> JsonObject?,
    ): JsonObject? {
        // these keys have to be requested one at a time
        val singleKeys = (if (group == FieldGroup.WIFI_CLIENTS) listOf("station_list") else emptyList()).toSet()
        val merged = LinkedHashMap<String, JsonElement>()
        val batch = keys.filter { !singleKeys.contains(it) }.takeIf { it.isNotEmpty() }
        if (batch != null) {
            val values = fetch(batch)
            if (values != null) {
                // putAll lets a later fetch overwrite a key an earlier one returned. A null
                // response is skipped and does not abort the group.
                merged.putAll(values)
            }
        }
        val separate = keys.filter { singleKeys.contains(it) }
        for (key in separate) {
            val values = fetch(listOf(key))
            if (values != null) {
                merged.putAll(values)
            }
        }
        // Returns null, not an empty map, when no fetch returned anything.
        if (merged.isEmpty()) {
            return null
        }
        return JsonObject(merged)
    }
}
