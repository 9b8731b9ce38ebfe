package unnamed

/** The service behind the /api/device/plan routes; its settings come from [appConfig]. */
class DevicePlanService(@JvmField val appConfig: ConfigHolder2)
