/*
 * Runs one of four suspending actions chosen by an integer kind. Each action reads its inputs by
 * casting the two untyped captured values, and any other kind returns null. Kinds 0 and 1 check
 * app settings before doing any work, kind 2 runs a block inside a database connection, and kind 3
 * passes a map to the form client.
 */
package unnamed

import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 按 kind 分派的挂起任务：带两个捕获对象，invoke 为实际挂起体。 */
class SuspendTask(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : suspend () -> Any? {

    /**
     * If a captured value has the wrong type for its kind, the cast throws ClassCastException
     * instead of returning null.
     */
    override suspend operator fun invoke(): Any? = when (kind) {

        0 -> {
            val app = first as AppConfig
            val bills = settingsOf(app).billsEnabled
            val schedule = scheduleOf(app).enabled
            if (bills || schedule) {
                (second as AsyncResultService).fetch()
            } else null
        }

        1 -> {
            val app = first as AppConfig
            if (settingsOf(app).syncEnabled) {
                val client = ((second as ServiceBundle).registry.network as NetworkServiceProxy)
                    .client as NetworkClient
                // The result is null both when sync is disabled and when latest() returns null, so
                // the caller cannot tell these two cases apart.
                client.api.latest()?.value
            } else null
        }

        2 -> {
            val db = first as RoomDatabase
            val block = second as suspend () -> Any?
            db.useConnection(false) { block() }
        }

        3 -> GoformClient2.sendForm(first as GoformClient2, second as Map<*, *>)

        // (The geocoding parse of the else kind now stands in GeocodingSearch.kt.)
        else -> null
    }
}
