package unnamed

/** What the server's own routes share: the settings and the response cache, in [cacheManager]. */
class AppContext(@JvmField val cacheManager: ConfigHolder2)
