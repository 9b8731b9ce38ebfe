package unnamed

import kotlinx.serialization.json.JsonObject

/**
 * The goform client's concurrency limits (query and set permits, held to qos_goform_query_max and
 * qos_goform_set_max) and its query cache: answers by command list, kept [cacheTtlMs]
 * (qos_cache_ttl_ms, 0 keeps none); any set drops them all, before and after it is sent.
 */
internal object GoformCache {
    val queryPermits = AdaptiveSemaphore(4, ConfigLimits.qosGoformQueryMax.first, ConfigLimits.qosGoformQueryMax.last)
    val setPermits = AdaptiveSemaphore(1, ConfigLimits.qosGoformSetMax.first, ConfigLimits.qosGoformSetMax.last)

    val cacheLock = Any()
    val cache = HashMap<List<String>, Pair<Long, JsonObject>>()

    @Volatile
    var cacheTtlMs = 3000L

    fun lookup(cmds: List<String>): JsonObject? = synchronized(cacheLock) {
        val (at, answer) = cache[cmds] ?: return null
        if (System.currentTimeMillis() - at < cacheTtlMs) answer else null
    }

    /** Counts the clears, so that an answer asked for before a set is not kept after it. */
    @Volatile
    var generation = 0L

    fun store(cmds: List<String>, answer: JsonObject, since: Long) {
        val now = System.currentTimeMillis()
        synchronized(cacheLock) {
            cache.values.removeAll { now - it.first >= cacheTtlMs }
            if (cacheTtlMs > 0 && since == generation) cache[cmds] = now to answer
        }
    }

    fun clear() = synchronized(cacheLock) { generation++; cache.clear() }

    /** The query and set permits' targets, as the thermal check sets them from the load. */
    fun setLimits(queries: Int, sets: Int) {
        queryPermits.setTargetPermits(queries)
        setPermits.setTargetPermits(sets)
    }
}
