/*
 * Loads the entry for one request key while holding the cache's mutex, so calls made through here
 * run one at a time.
 */
package unnamed

import kotlinx.coroutines.sync.withLock

class CacheLoadContinuation(
    private val cache: RequestCache,
    private val requestKey: String,
    private val timeoutMillis: Long,
) {
    suspend operator fun invoke(): String =
        cache.mutex.withLock {
            cache.load(requestKey, timeoutMillis)
        }
}
