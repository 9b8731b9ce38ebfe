package unnamed

import com.garmevel.core.database.AppDatabase

/** The service behind the /api/traffic routes; the group's handlers take it. */
class TrafficService(val database: AppDatabase)
