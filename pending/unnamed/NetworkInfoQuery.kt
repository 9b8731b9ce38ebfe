/*
 * Runs one of five network or device lookups chosen by a numeric case index and returns its result
 * as Any?. Case 1 checks a shared cache before calling the device API, then stores either the
 * identity found or an empty marker.
 */
package unnamed

import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class NetworkInfoQuery(
    private val caseIndex: Int,
    private val dataSource: AsyncResultService,
) {
    /**
     * Index 0 returns Unit after prefetching, and any index above 3 or below 0 falls to the ACL
     * fetch.
     */
    suspend fun run(): Any? {
        return when (caseIndex) {
            0 -> {
                dataSource.prefetchNetwork()
                Unit
            }
            1 -> run {
                val cacheKey = "device:identity"
                run {
                    val cache = dataSource.cache
                    val cached = cache.getCached(cacheKey)
                    // A cached empty object marks a recent miss
                    if (cached is JsonObject) return@run cached.takeIf { it.isNotEmpty() }
                    val result = dataSource.deviceApi.api.fetchDeviceIdentity()
                    val identity = result?.data?.takeIf { it.isNotEmpty() }
                    // A found identity is kept for 30 minutes, a miss for 30 seconds
                    if (identity != null) {
                        cache.put(cacheKey, identity, 30 * 60_000L)
                        return@run identity
                    }
                    cache.put(cacheKey, JsonObject(emptyMap()), 30_000L)
                    return@run null
                }
            }
            2 -> dataSource.networkTypeInfo()
            3 -> run {
                // A null response or null data gives an empty object here, whereas case 1 gives
                // null.
                dataSource.deviceApi.api.fetchDeviceInfo()?.data ?: JsonObject(emptyMap())
            }
            else -> run {
                dataSource.wifiAclRequest.api.fetchAcl().data
            }
        }
    }
}
