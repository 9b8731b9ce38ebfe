package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Mode 0 returns the raw band info; any other mode returns only the two band-lock fields.
 */
class BandLockReader(
    private val mode: Int,
    private val client: GoformClient?,
    private val repository: NetworkService,
) {
    suspend fun read(): Any? {
        return if (mode == 0) {
            val fromClient: suspend (GoformClient2) -> ApiResult<*>? = { session -> session.api.getBandInfo() }
            // Prefer the client's session; fall back to the repository's own session.
            val response =
                client?.let { fromClient(it.session) }
                    ?: repository.session.api.getBandInfo()
            // A null response still yields a data response, wrapping an empty map.
            ApiResponseHelper.createDataResponse(response?.data ?: emptyMap<String, Any>())
        } else {
            val fromClient: suspend (GoformClient2) -> ApiResult<JsonObject>? = { session -> session.api.getBandLock() }
            val response =
                client?.let { fromClient(it.session) }
                    ?: repository.session.api.getBandLock()
            val source = response?.data ?: JsonObject(emptyMap())
            ApiResponseHelper.createDataResponse(
                mapOf(
                    "lte_band_lock" to (source["lte_band_lock"]?.jsonPrimitive?.contentOrNull ?: ""),
                    "nr_band_lock" to (source["nr_band_lock"]?.jsonPrimitive?.contentOrNull ?: ""),
                ),
            )
        }
    }
}

/** The modem's band reads over one goform session: the band fields, and the LTE and NR band locks. */
class BandApi(private val session: GoformClient2) {
    suspend fun getBandInfo(): ApiResult<JsonObject>? = session.query(NetworkService.BAND_FIELDS)?.let { ApiResult(it) }

    suspend fun getBandLock(): ApiResult<JsonObject>? = session.query(listOf("lte_band_lock", "nr_band_lock"))?.let { ApiResult(it) }
}

val GoformClient2.api get() = BandApi(this)

object ApiResponseHelper {
    /** The answer of a read: success and the data read. */
    fun createDataResponse(data: Any?) = ResponseFactory.toJsonElement(mapOf("success" to true, "data" to data))
}
