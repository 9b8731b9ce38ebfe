package unnamed

/** The service behind the /api/web routes: the web front end's updates. */
class WebAuthService(@JvmField val webUpdater: WebUpdateManager)
