package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The installed apps: listed from Android's package manager, frozen, unfrozen and removed with `pm` through
 * the ADB shell (the app itself may not change other packages).
 */
class PackageFreezer(@JvmField val context: Context) {
    class Result(val success: Boolean, val message: String)

    @Volatile private var cache: AppListCacheEntry? = null

    /** The apps as maps (packageName, name, versionName, versionCode, isSystem, frozen); filter is all, system or user. */
    @Suppress("UNCHECKED_CAST")
    fun listApps(filter: String): List<Map<String, Any?>> {
        val now = System.currentTimeMillis()
        val entry = cache?.takeIf { now - it.timestampMs < 30_000L } ?: AppListCacheEntry(load(), now).also { cache = it }
        return entry.filterBySource(filter) as List<Map<String, Any?>>
    }

    private fun load(): List<Map<String, Any?>> {
        val pm = context.packageManager
        return pm.getInstalledPackages(0).mapNotNull { info ->
            val app = info.applicationInfo ?: return@mapNotNull null
            mapOf(
                "packageName" to info.packageName,
                "name" to app.loadLabel(pm).toString(),
                "versionName" to info.versionName,
                "versionCode" to info.longVersionCode,
                "isSystem" to (app.flags and ApplicationInfo.FLAG_SYSTEM != 0),
                "frozen" to !app.enabled,
            )
        }.sortedBy { it["name"] as String }
    }

    suspend fun freeze(packageName: String): Boolean = pm("disable-user --user 0 $packageName").let { it.exitCode == 0 && it.stdout.contains("disabled") }

    suspend fun unfreezePackage(packageName: String): Boolean = pm("enable --user 0 $packageName").let { it.exitCode == 0 && it.stdout.contains("enabled") }

    /** Whether [packageName] is installed, with its state as the message. */
    fun queryPackageStatus(packageName: String): Pair<Boolean, String> = try {
        val app = context.packageManager.getApplicationInfo(packageName, 0)
        true to (if (app.enabled) "enabled" else "frozen")
    } catch (e: PackageManager.NameNotFoundException) {
        false to "package not installed: $packageName"
    }

    suspend fun removePackage(packageName: String): Result {
        val out = pm("uninstall --user 0 $packageName")
        return Result(out.exitCode == 0 && out.stdout.contains("Success"), out.stdout.ifEmpty { out.stderr })
    }

    private suspend fun pm(args: String): ProcessResult = withContext(Dispatchers.IO) {
        val adb = AdbShell.adbPath
        if (adb == null || !AdbShell.ensureAdbConnected()) return@withContext ProcessResult(-1, "", AdbShell.adbError ?: "adb not bootstrapped")
        cache = null
        AdbShell.runShellCommand(30_000L, adb, "pm $args")
    }
}
