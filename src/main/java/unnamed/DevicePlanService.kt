package unnamed

import com.garmevel.core.database.AppDatabase

/** The service behind the /api/device/plan routes; its settings come from [appConfig], the plan's traffic from [database]. */
class DevicePlanService(@JvmField val appConfig: ConfigHolder2, val database: AppDatabase)
