package unnamed

/** The service behind the /api/geo routes; the group's handlers take it. */
class GeoService(@JvmField val prefs: GeoPrefs)

/** A handler's successful answer: the data sent as the JSON body. */
class ApiResult<T>(@JvmField val data: T)

object ApiResults {
    @JvmStatic fun <T> ok(data: T): ApiResult<T> = ApiResult(data)
}
