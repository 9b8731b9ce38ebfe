package unnamed

import com.garmevel.core.database.AppDatabase
import kotlinx.serialization.json.Json

/** The service behind the /api/monitor routes: the history database and the monitor settings. */
class MonitorService(@JvmField val database: AppDatabase, config: AppConfig) {
    val loader = MonitorConfigLoader(database, config)

    /** Writes every field of a response, defaults included. */
    val responseJson = Json(MonitorConfigLoader.json) { encodeDefaults = true }

    /** The records that HistoryRoute.historyFromLoader answers with: the signal history since [since]. */
    suspend fun historyRecords(since: Long) = database.signalDao().getLightweightSince(since)
}
