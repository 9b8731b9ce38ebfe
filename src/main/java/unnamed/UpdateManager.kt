package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile

/** An update source that cannot serve the update (unreachable, no manifest, download failed): the APK can still be pushed. */
class UpdateException(message: String) : Exception(message)

/** An update status with the time it is made. */
fun UpdateStatus(
    state: InstallState = InstallState.IDLE,
    progress: Int = 0,
    message: String = "",
    currentVersion: String,
    latestVersion: String? = null,
    apkPath: String? = null,
) = UpdateStatus2(state, progress, message, currentVersion, latestVersion, apkPath, System.currentTimeMillis())

/** The status with a new state and message; progress, versions and APK path stay. */
fun UpdateStatus2.copy(state: InstallState, message: String): UpdateStatus2 = UpdateStatus2.copy(this, state, 0, message, null, 2 or 32)

/**
 * The app's self-update: the manifest at update_url (or its mirrors), the APK download and its SHA-256 check,
 * and the install through Android's package installer. [packageSize] is the size an update upload announced, if any.
 */
class UpdateManager(private val context: Context, @JvmField val config: AgentConfig) {
    /** The result of an update check against the current version. */
    class UpdateCheck(
        val latestVersion: String,
        val hasUpdate: Boolean,
        val changelog: String?,
        val apkUrl: String?,
        val apkSize: Long?,
        val sha256: String?,
    )

    @JvmField @Volatile var packageSize: Long? = null

    @JvmField @Volatile var status: UpdateStatus2 = restoreStatus()

    val json = Json { ignoreUnknownKeys = true }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The front end's update info and when it was fetched; answers within [ttl] come from here. */
    @Volatile var cachedInfo: FrontendUpdateInfo? = null
    @Volatile var lastFetchedAt: Long = 0L
    val ttl: Long = 10 * 60_000L

    @Volatile var backendUpdateInfo: BackendManifest? = null
    @Volatile var backendFetchTime: Long = 0L

    /** The package installer session of the install under way. */
    @Volatile var sessionId: Int = -1

    private val lock = AtomicBoolean(false)
    private val dir = File(context.filesDir, "update")
    private val logFile = File(dir, "update.log")
    @Volatile private var baseline: String = ""

    fun blockingStates(): Set<InstallState> = setOf(InstallState.DOWNLOADING, InstallState.INSTALLING, InstallState.UPLOADING)

    /** Takes the update lock; false when a run holds it. */
    fun canStart(): Boolean = lock.compareAndSet(false, true)

    fun isIdle(): Boolean = !lock.get()

    fun resetState() = lock.set(false)

    /** UpdateGuard refuses conflicting requests while a run goes on or its install is under way. */
    fun setRunning(running: Boolean) = UpdateGuard.inProgress.set(running || status.state == InstallState.INSTALLING)

    fun publish(next: UpdateStatus2) {
        status = next
        if (next.state in blockingStates()) UpdateGuard.inProgress.set(true)
    }

    /** Appends to the update log (files/update/update.log) and the app log. */
    fun log(message: String) {
        AppLog.info("UpdateManager", message)
        runCatching {
            dir.mkdirs()
            logFile.appendText("${System.currentTimeMillis()} $message\n")
        }
    }

    /** Keeps the status across a restart of the service. */
    fun settle() {
        val s = status
        config.prefs.edit().putString("update_status", listOf(s.state.name, s.latestVersion ?: "", s.apkPath ?: "", s.message).joinToString("\n")).apply()
    }

    private fun restoreStatus(): UpdateStatus2 {
        val saved = config.prefs.getString("update_status", null)?.split("\n", limit = 4)
        if (saved == null || saved.size < 4) return UpdateStatus(currentVersion = "0.1.0")
        val state = runCatching { InstallState.valueOf(saved[0]) }.getOrDefault(InstallState.IDLE)
        return UpdateStatus(state, 0, saved[3], "0.1.0", saved[1].ifEmpty { null }, saved[2].ifEmpty { null })
    }

    fun markFailure(reason: String) = config.recordEvent(reason)

    /** The body of the first update source candidate that answers within [timeoutSec] seconds. */
    fun loadSource(timeoutSec: Int): String {
        val candidates = MirrorPolicy.mirrorUrls(config, config.updateUrl())
        if (candidates.isEmpty()) throw Exception("未配置更新源 update_url")
        val errors = ArrayList<String>()
        for (url in candidates) {
            try {
                return open(url, timeoutSec * 1000).inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } catch (e: Exception) {
                errors.add("$url → ${e.message}")
            }
        }
        throw Exception("更新源不可达: ${errors.joinToString("; ")}")
    }

    private fun open(url: String, timeoutMs: Int): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        if (conn.responseCode != 200) {
            conn.disconnect()
            throw Exception("HTTP ${conn.responseCode}")
        }
        return conn
    }

    /** Downloads [url] (or a mirror of it) to [file]; returns the SHA-256 of what was written, in hex. */
    fun downloadApk(url: String, file: File): String {
        var last: Exception = Exception("no download address")
        for (candidate in MirrorPolicy.mirrorUrls(config, url)) {
            try {
                file.parentFile?.mkdirs()
                val digest = MessageDigest.getInstance("SHA-256")
                open(candidate, 60_000).inputStream.use { input ->
                    file.outputStream().use { out ->
                        val buf = ByteArray(65536)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            digest.update(buf, 0, n)
                            out.write(buf, 0, n)
                        }
                    }
                }
                return digest.digest().joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                last = e
            }
        }
        throw last
    }

    fun downloadPath(): String = File(dir, "app.apk.tmp").absolutePath

    fun targetApkPath(): String = File(dir, "app.apk").absolutePath

    /** Compares dotted versions number by number; a missing part counts as 0. */
    fun compareVersions(a: String, b: String): Int {
        val x = a.trim().removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
        val y = b.trim().removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /** The installed version code, which the install is checked against. */
    fun refreshBaseline() {
        baseline = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString() }.getOrDefault("")
    }

    fun readBaseline(): String = baseline

    fun shell(): PackageInstaller = context.packageManager.packageInstaller

    /** Commits the APK to Android's package installer; the result comes back to the app as a broadcast. */
    fun launchInstaller(apkPath: String, version: String, sha256: String, baseline: String): Boolean = try {
        val installer = shell()
        val id = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        val apk = File(apkPath)
        installer.openSession(id).use { session ->
            session.openWrite("update.apk", 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            val intent = Intent("com.garmevel.INSTALL_RESULT").setPackage(context.packageName)
            session.commit(PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_MUTABLE).intentSender)
        }
        sessionId = id
        log("install session $id committed: v$version sha256=$sha256 baseline=$baseline")
        true
    } catch (e: Exception) {
        log("install session failed: ${e.message}")
        false
    }

    /** Starts an update run: manifest, download, check and install. */
    suspend fun update() = UpdateCheckCoroutine(this).run()

    /** A refresh waits while an update run holds the lock and writes the status itself. */
    fun isRefreshBlocked(reason: String): Boolean = lock.get().also { if (it) AppLog.debug("UpdateManager", "$reason: update run in progress") }

    /** Finishes an install under way once the installed app reports the target version. */
    fun refreshResultFromLog() {
        val target = config.prefs.getString("update_target_version", null) ?: return
        val installed = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        if (installed != null && compareVersions(installed, target) >= 0) {
            publish(UpdateStatus(InstallState.DONE, 100, "更新完成 v$installed", "0.1.0", target, status.apkPath))
            config.recordEvent("DONE:$installed")
            log("install finished: v$installed")
            settle()
            setRunning(false)
        }
    }

    /** The manifest's backend entry (or the manifest itself), or null when the source cannot serve one. */
    fun fetchBackendUpdateInfo(fetchedAt: Long): BackendManifest? = try {
        val root = json.parseToJsonElement(loadSource(7)).jsonObject
        val manifest = json.decodeFromJsonElement(BackendManifest.serializer(), root["backend"]?.jsonObject ?: root)
        backendUpdateInfo = manifest
        backendFetchTime = fetchedAt
        AppLog.debug("UpdateManager", "fetchBackendUpdateInfo: v" + manifest.version)
        manifest
    } catch (e: Exception) {
        AppLog.warn("UpdateManager", "fetchBackendUpdateInfo 失败: " + e.message)
        null
    }

    /** The manifest's frontend entry, kept in [cachedInfo]; null when the source cannot serve one. */
    fun fetchFrontendUpdateInfo(fetchedAt: Long): FrontendUpdateInfo? = try {
        val root = json.parseToJsonElement(loadSource(7)).jsonObject
        val manifest = json.decodeFromJsonElement(FrontendUpdateInfo.serializer(), root["frontend"]?.jsonObject ?: root)
        cachedInfo = manifest
        lastFetchedAt = fetchedAt
        AppLog.debug("UpdateManager", "fetchFrontendUpdateInfo: v" + manifest.version)
        manifest
    } catch (e: Exception) {
        AppLog.warn("UpdateManager", "fetchFrontendUpdateInfo 失败: " + e.message)
        null
    }

    /** The backend manifest against the current version, or null when the update source is unavailable. */
    fun checkForUpdate(): UpdateCheck? {
        val manifest = fetchBackendUpdateInfo(System.currentTimeMillis()) ?: return null
        val latest = manifest.version ?: return null
        return UpdateCheck(latest, compareVersions(latest, "0.1.0") > 0, manifest.changelog, manifest.apkUrl, manifest.apkSize, manifest.sha256)
    }

    /** Checks that [apkPath] is an APK (a zip holding AndroidManifest.xml) and records it as the APK to install. */
    fun verifyApk(apkPath: String): Boolean {
        val file = File(apkPath)
        val ok = file.isFile && runCatching { ZipFile(file).use { it.getEntry("AndroidManifest.xml") != null } }.getOrDefault(false)
        publish(
            if (ok) UpdateStatus(InstallState.VERIFYING, 100, "APK 校验通过", "0.1.0", status.latestVersion, file.absolutePath)
            else UpdateStatus(InstallState.FAILED, 0, "不是有效的 APK: $apkPath", "0.1.0", status.latestVersion)
        )
        setRunning(false)
        log("verifyApk $apkPath: $ok")
        return ok
    }
}

/** The front end's update info, fetched now. */
fun fetchUpdateInfo(um: UpdateManager, nowMs: Long): FrontendUpdateInfo? = um.fetchFrontendUpdateInfo(nowMs)
