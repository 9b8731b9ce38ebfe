package unnamed

/** What the server's own routes share: the settings and the response cache, in [appConfig]. */
class AppContext(@JvmField val appConfig: ConfigHolder2)
