package unnamed

/** The service behind the /api/apps routes; the group's handlers take it. */
class AppService(@JvmField val packageFreezer: PackageFreezer)
