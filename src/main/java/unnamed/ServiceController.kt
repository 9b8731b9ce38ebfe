package unnamed

import android.content.Context

/**
 * The service behind the /api/service routes: the context that FullRestart restarts the service from, and
 * the background switch, set once the data scheduler is built (after the server, before it starts).
 */
class ServiceController(@JvmField val context: Context) {
    lateinit var background: BackgroundServiceController
}

/** What the background switch calls with the new state once it is stored. */
fun interface FunctionDispatch {
    operator fun invoke(enabled: Boolean)
}
