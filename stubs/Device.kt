// Stand-in for the device's own parts that Robolectric, standing for Android here, does not provide.
// The start (AppStart) and the tests' StartedApp install them before BackendService starts.
package stubs

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.BatteryManager
import android.os.Environment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowStatFs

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
        // The platform's definitions of the manifest's permissions, and the install-time ones granted, as at install.
        for ((protection, names) in protectionLevels) for (short in names)
            shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply { name = "android.permission.$short"; protectionLevel = protection })
        shadowOf(app).grantPermissions(*protectionLevels.getValue(PermissionInfo.PROTECTION_NORMAL).map { "android.permission.$it" }.toTypedArray())
        // The data folder's size, free and available space, from the file system that the folder is on.
        val data = Environment.getDataDirectory()
        val disk = generateSequence(data.absoluteFile) { it.parentFile }.first { it.exists() }
        val block = ShadowStatFs.BLOCK_SIZE.toLong()
        ShadowStatFs.registerStats(data, (disk.totalSpace / block).toInt(), (disk.freeSpace / block).toInt(), (disk.usableSpace / block).toInt())
    }

    /** Android 15's protection levels of the permissions that the manifest asks for: install-time (normal) or runtime (dangerous). */
    private val protectionLevels = mapOf(
        PermissionInfo.PROTECTION_NORMAL to listOf("INTERNET", "ACCESS_NETWORK_STATE", "FOREGROUND_SERVICE",
            "FOREGROUND_SERVICE_DATA_SYNC", "RECEIVE_BOOT_COMPLETED", "WAKE_LOCK"),
        PermissionInfo.PROTECTION_DANGEROUS to listOf("POST_NOTIFICATIONS", "READ_MEDIA_VIDEO", "READ_MEDIA_AUDIO", "READ_MEDIA_IMAGES"),
    )
}

/**
 * The device's package manager as to this app's permissions: it answers from what has been granted to the app
 * (as the app's own checkSelfPermission does), where Robolectric's answers every requested one as granted.
 * Named in robolectric.properties' shadows.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class DevicePackageManager : ShadowApplicationPackageManager() {
    @Implementation
    override fun checkPermission(permName: String, pkgName: String): Int = RuntimeEnvironment.getApplication().let { app ->
        if (pkgName == app.packageName) app.checkSelfPermission(permName) else super.checkPermission(permName, pkgName)
    }
}
