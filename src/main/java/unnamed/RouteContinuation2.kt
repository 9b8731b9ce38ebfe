package unnamed

import kotlinx.serialization.json.JsonElement

class RouteContinuation2(
    private val kind: Int,
    private val owner: ModemDefaults,
) {
    suspend operator fun invoke(): Any =
        when (this.kind) {
            0 -> getDeviceIdentity(owner)
            1 -> ModemRoutes.getUpstreamInfo(owner)
            2 -> getNetworkModeSettings(owner)
            3 -> getDeviceSettings(owner)
            4 -> getVersionInfo(owner)
            else -> getQosInfo(owner)
        }
}

/** The device entries of the response cache that a RouteContinuation2 kind loads, with the time their routes keep them. */
private val REFETCHED = listOf(
    Triple("device:info", 0, 600000L),
    Triple("device:settings", 3, 300000L),
    Triple("device:version", 4, 1800000L),
    Triple("device:qos", 5, 300000L),
)

/** The response cache's refetch hook: loads again each device entry that [keys] (a pattern, or several joined by ",") names. */
suspend fun refetchCached(modem: ModemDefaults, keys: String) {
    val patterns = keys.split(',').map { p -> Regex(p.split('*').joinToString(".*") { Regex.escape(it) }) }
    for ((key, kind, ttl) in REFETCHED) if (patterns.any { it.matches(key) }) {
        try {
            modem.upstreamCache.put(key, RouteContinuation2(kind, modem)() as JsonElement, ttl)
        } catch (e: Exception) {
            AppLog.warn("ResponseCache", "refetch $key failed: ${e.message}")
        }
    }
}
