// Stand-in for the device's own parts that Robolectric, standing for Android here, does not provide.
// The start (AppStart) and the tests' StartedApp install them before BackendService starts.
package stubs

import android.app.Application
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object Device {
    /** Puts the device's parts in place for [app], as the device has them before the app's service starts. */
    fun install(app: Application) {
        // The manifest's media permissions, granted as the device's user grants them, and the device's media store.
        val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*asked.filter { it.startsWith("android.permission.READ_MEDIA_") }.toTypedArray())
        Robolectric.setupContentProvider(MediaStoreStandin::class.java, "media")
    }
}
