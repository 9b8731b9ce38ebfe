package unnamed

/** The service behind the /api/update routes; the group's handlers take it. */
class UpdateService(@JvmField val updateManager: UpdateManager)
