/*
 * Starts BackendService as a foreground service from the given Android Context.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.garmevel.service.BackendService

object ServiceLauncher {
    fun start(context: Context) {
        context.startForegroundService(Intent(context, BackendService::class.java))
    }
}
