package unnamed

import android.content.Context

/** The service behind the /api/service routes: the context that FullRestart restarts the service from. */
class ServiceController(@JvmField val context: Context)
