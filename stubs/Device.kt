// Stand-in for the device's own parts that Robolectric, standing for Android here, does not provide.
// The start (AppStart) and the tests' StartedApp install them before BackendService starts.
package stubs

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.BatteryManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object Device {
    /** Puts the device's parts in place for [app], as the device has them before the app's service starts. */
    fun install(app: Application) {
        // The manifest's media permissions, granted as the device's user grants them, and the device's media store.
        val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*asked.filter { it.startsWith("android.permission.READ_MEDIA_") }.toTypedArray())
        Robolectric.setupContentProvider(MediaStoreStandin::class.java, "media")
        // The battery, as the device reports it: the sticky ACTION_BATTERY_CHANGED broadcast and the battery
        // service's capacity, at the level -Ddevice.battery_level gives (default 80), unplugged, at 30.0 °C.
        val level = System.getProperty("device.battery_level")?.toIntOrNull() ?: 80
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)
    }
}
