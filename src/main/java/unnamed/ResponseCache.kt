package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Thread-safe response cache.
 *
 * Provides two caches:
 * - Main cache: entries with a TTL and an estimated byte size, bounded by a total byte limit
 * - Generic cache: entries with a TTL, guarded by mutexes keyed with an "any:" prefix
 *
 * Pattern syntax for invalidate() (applies to both caches):
 * - `"*"` - clear all entries
 * - any other text is matched as a whole key, with `*` matching any characters
 *
 * @param fetcher Suspending function called with the invalidated key(s) after entries were removed
 */
class ResponseCache(
    private val fetcher: suspend (String) -> Unit,
) {
    /**
     * Read from several threads without the lock.
     */
    @Volatile
    var isFetchingData: Boolean = false

    @Volatile
    var isRefetchingData: Boolean = false

    /** While loading, cached entries are served even if they have expired. */
    fun isLoading() = isFetchingData || isRefetchingData

    val lock = Any()

    // Access-ordered: iteration starts at the least recently used entry.
    val responseCache = LinkedHashMap<String, CacheEntry>(16, 0.75f, true)
    /**
     * No byte limit applies here; entries leave only through invalidate, invalidateAny or clear,
     * or are replaced by fetchAny.
     */
    val anyCache = LinkedHashMap<String, AnyCacheEntry>(16, 0.75f, true)
    private val mutexes = ConcurrentHashMap<String, Mutex2>()
    val active = AtomicBoolean(false)
    private val patterns = ConcurrentHashMap<String, Regex>()

    private fun mutexFor(key: String): Mutex2 {
        // The user count is raised inside compute, so a concurrent trim cannot remove this mutex
        // between lookup and locking.
        return mutexes.compute(key) { _, existing ->
            (existing ?: Mutex2()).apply { users.incrementAndGet() }
        }!!
    }

    private fun Mutex2.release(): Unit {
        users.decrementAndGet()
    }

    private fun trimMutexes() {
        if (mutexes.size > 200) {
            val active = synchronized(lock) {
                responseCache.keys + anyCache.keys.map { "any:$it" }
            }

            mutexes.keys.forEach { key ->
                if (key !in active) mutexes.computeIfPresent(key) { _, existing -> existing.takeIf { it.users.get() > 0 } }
            }
        }
    }

    private class Mutex2 {
        val mutex = Mutex()
        val users = AtomicInteger(0)
    }

    data class CacheEntry(
        val data: JsonElement,
        val timestamp: Long,
        val ttlMs: Long,
        val sizeBytes: Int,
    )

    data class AnyCacheEntry(val data: JsonElement, val timestamp: Long, val ttlMs: Long)

    fun clear(): Unit = synchronized(lock) {
        responseCache.clear()
        anyCache.clear()
    }

    /** returns cached data only if it exists and hasn't expired. */
    fun getCached(key: String) = synchronized(lock) {
        // Reading through get also marks the entry as recently used, which changes eviction order.
        responseCache[key]?.let { entry ->
            if (isExpired(entry)) {
                responseCache.remove(key)
                return@synchronized null
            }

            entry.data
        }
    }

    /** fetches with caching. See class docs for cache behavior details. */
    suspend fun fetchCached(key: String, ttlMs: Long, block: suspend () -> JsonElement): JsonElement {
        // While loading, an expired entry is returned and kept; this check must come before
        // getCached, which would delete it.
        if (isLoading()) synchronized(lock) { responseCache[key]?.let { return it.data } }
        getCached(key)?.let { return it }
        val mutex = mutexFor(key)
        try {
            return mutex.mutex.withLock {
                // Checked again after locking, so callers that waited on the mutex reuse the first
                // caller's result instead of running block again.
                if (isLoading()) synchronized(lock) { responseCache[key]?.let { return@withLock it.data } }
                getCached(key)?.let { return@withLock it }
                block().also { put(key, it, ttlMs) }
            }
        } finally {
            // Released before trimming so this caller's own count does not keep the mutex alive.
            mutex.release()
            trimMutexes()
        }
    }

    /**
     * Like fetchCached, but stores the result in the generic cache.
     * The per-key mutex is taken under the key prefixed with "any:".
     */
    suspend fun fetchAny(key: String, ttlMs: Long, fetch: suspend () -> JsonElement): JsonElement {
        synchronized(lock) {
            anyCache[key]?.let { entry ->
                if (System.currentTimeMillis() - entry.timestamp <= entry.ttlMs || isLoading()) return entry.data
            }
        }

        // The "any:" prefix keeps this mutex apart from fetchCached and fetchWith for the same
        // key.
        return mutexFor("any:$key").let { mutex ->
            try {
                mutex.mutex.withLock {
                    synchronized(lock) {
                        anyCache[key]?.let { entry ->
                            if (System.currentTimeMillis() - entry.timestamp <= entry.ttlMs || isLoading())
                                return@withLock entry.data
                        }
                    }

                    fetch().also { synchronized(lock) { anyCache[key] = AnyCacheEntry(it, System.currentTimeMillis(), ttlMs) } }
                }
            } finally {
                mutex.release()
                trimMutexes()
            }
        }
    }

    private fun globToRegex(pattern: String): Regex {
        return buildString {
            pattern.forEach { c ->
                when (c) {
                    '*' -> append(".*")
                    else -> append(Regex.escape(c.toString()))
                }
            }
        }.let { patterns[pattern] ?: Regex("^$it$").let { new -> patterns.putIfAbsent(pattern, new) ?: new } }
    }

    /** Clears cached entry and triggers immediate refetch. */
    suspend fun prefetch(key: String): Unit {
        if (invalidate(key) > 0)
            // The fetcher runs only if something was removed; its exceptions are dropped.
            try { fetcher(key) } catch (e: Exception) {}
    }

    /** Batch prefetch multiple keys in one fetcher call. */
    suspend fun prefetchAll(keys: Array<String>): Unit {
        var hasInvalidated = false
        keys.forEach { key -> if (invalidate(key) > 0) hasInvalidated = true }

        if (hasInvalidated)
            try {
                // All keys go to one fetcher call, including keys that removed nothing.
                val keyString = keys.joinToString(",")
                fetcher(keyString)
            } catch (e: Exception) {}
    }

    /** Removes the generic cache entry for the given key and triggers a refetch if it was present. */
    @Suppress("unused")
    suspend fun invalidateAny(key: String): Unit {
        if (synchronized(lock) { anyCache.remove(key) != null }) {
            try { fetcher(key) } catch (e: Exception) {}
        }
    }

    /**
     * Removes cache entries matching the pattern (glob: * = any chars).
     * Call with "*" to clear everything, or specific patterns to target entries.
     *
     * @return number of entries removed
     */
    fun invalidate(key: String): Int = synchronized(lock) {
        if (key == "*") {
            // The returned count covers only the main cache; generic entries are cleared but not
            // counted.
            val n = responseCache.size
            responseCache.clear()
            anyCache.clear()
            AppLog.error("ResponseCache", "Cleared all cache ($n entries)")
            return@synchronized n
        } else {
            val regex = globToRegex(key)
            var removed = 0

            responseCache.entries.removeIf { entry ->
                if (regex.matches(entry.key)) {
                    removed++
                    true
                } else {
                    false
                }
            }

            anyCache.entries.removeIf { entry ->
                if (regex.matches(entry.key)) {
                    removed++
                    true
                } else {
                    false
                }
            }

            if (removed > 0) AppLog.error("ResponseCache", "Invalidated pattern=$key, removed $removed entries")
            removed
        }
    }

    /** Prevent unbounded growth. Estimates each entry's size once at insert. */
    fun put(key: String, value: JsonElement, ttlMs: Long) {
        synchronized(lock) {
            val size = estimateSize(value)
            responseCache.put(key, CacheEntry(value, System.currentTimeMillis(), ttlMs, size))

            // Recomputed over every entry on each put; a replaced key's old size is no longer
            // counted.
            val currentSize = responseCache.entries.sumOf { it.value.sizeBytes }
            if (currentSize > RESPONSE_CACHE_BYTE_LIMIT) {
                // Evicts down to 80%, 1_600_000 bytes, starting from the least recently used
                // entry. A total of 2_050_000 drops old entries until at most 1_600_000 remain.
                val targetSize = (RESPONSE_CACHE_BYTE_LIMIT * 0.8).toLong()
                var sizeAfter = currentSize
                var evicted = 0
                val entries = responseCache.entries.iterator()

                while (entries.hasNext() && sizeAfter > targetSize) {
                    val entry = entries.next()
                    sizeAfter -= entry.value.sizeBytes
                    entries.remove()
                    evicted++
                }

                AppLog.warn("ResponseCache", "Byte limit ($RESPONSE_CACHE_BYTE_LIMIT) reached, evicted $evicted entries, " + "current=$sizeAfter bytes")
            }
        }
    }

    /**
     * Runs block while holding a per-key mutex for fine-grained locking.
     *
     * Use for operations that need to be serialized per-key but can run
     * in parallel across different keys.
     */
    suspend fun <T> fetchWith(key: String, block: suspend () -> T): T {
        val mutex = mutexFor(key)
        try {
            // Shares the per-key mutex with fetchCached, so it also waits on a fetchCached running
            // for the same key.
            return mutex.mutex.withLock { block() }
        } finally {
            mutex.release()
            trimMutexes()
        }
    }

    companion object {
        private const val RESPONSE_CACHE_BYTE_LIMIT = 2_000_000

        /**
         * Counts two bytes per character; strings add 2 for quotes, object keys add 3 for quotes
         * and colon. {"ab":"c"} gives 2 + (4 + 3 + 4) = 13.
         */
        fun estimateSize(element: JsonElement): Int = when (element) {
            is JsonPrimitive -> if (element.isString) element.content.length * 2 + 2 else element.content.length * 2
            is JsonArray -> 2 + element.sumOf { estimateSize(it) }
            is JsonObject -> 2 + element.entries.sumOf { (k, v) -> k.length * 2 + 3 + estimateSize(v) }
            JsonNull -> 4
        }

        /**
         * An age equal to ttlMs still counts as fresh; fetchAny uses the same rule.
         */
        fun isExpired(entry: CacheEntry) = System.currentTimeMillis() - entry.timestamp > entry.ttlMs
    }
}
