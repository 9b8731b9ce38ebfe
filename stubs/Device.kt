// Stand-in for the device's own parts that Robolectric, standing for Android here, does not provide.
// The start (AppStart) and the tests' StartedApp install them before BackendService starts.
package stubs

import android.app.Application

object Device {
    /** Puts the device's parts in place for [app], as the device has them before the app's service starts. */
    fun install(app: Application) {
    }
}
