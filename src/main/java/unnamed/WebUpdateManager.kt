package unnamed

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The web front end's updates: the "frontend" entry of the update manifest, its archive (a zip) downloaded
 * through [updates]' source and mirrors, checked against its SHA-256 and installed over the bundled front end
 * in [assets]; rollback goes back to the bundled one.
 */
class WebUpdateManager(private val assets: WebAssetStore, private val updates: UpdateManager, private val dir: File) {
    @Volatile var status: UpdateStatus = UpdateStatus(currentVersion(), 5)

    @Volatile var latest: WebVersionManifest? = null

    /** The installed front end's version (its version.json), or "bundled". */
    fun currentVersion(): String = assets.load("version.json")
        ?.let { runCatching { updates.json.parseToJsonElement(String(it)).jsonObject["version"]?.jsonPrimitive?.content }.getOrNull() }
        ?: "bundled"

    fun hasOverride(): Boolean = assets.hasOverride()

    /** The manifest's frontend entry, or null when the update source cannot serve one. */
    fun check(): WebVersionManifest? = try {
        val root = updates.json.parseToJsonElement(updates.loadSource(7)).jsonObject
        updates.json.decodeFromJsonElement(WebVersionManifest.serializer(), root["frontend"]?.jsonObject ?: root).also {
            latest = it
            status = UpdateStatus(UpdateState.IDLE, 0, "", currentVersion(), it.version)
        }
    } catch (e: Exception) {
        AppLog.warn("WebUpdateManager", "check failed: ${e.message}")
        null
    }

    fun hasUpdate(manifest: WebVersionManifest): Boolean =
        manifest.version != null && currentVersion().let { it == "bundled" || updates.compareVersions(manifest.version, it) > 0 }

    /** Downloads, checks and installs the newest front end; false (with the reason in [status]) when it could not. */
    fun update(): Boolean {
        status = UpdateStatus(currentVersion(), 0)
        val manifest = check()
        val url = manifest?.apkUrl
        val sha = manifest?.apkSha256
        if (manifest == null || url == null || sha == null) return fail("更新源不可用或清单缺少 apk_url/sha256")
        if (!hasUpdate(manifest)) {
            status = UpdateStatus.copyWith(status, UpdateState.IDLE, "已是最新版本")
            return true
        }
        val archive = File(dir, "web.zip")
        val actual = try {
            updates.downloadApk(url, archive)
        } catch (e: Exception) {
            return fail("下载失败: ${e.message}")
        }
        if (!actual.equals(sha.trim(), ignoreCase = true)) {
            archive.delete()
            return fail("SHA-256 校验失败：期望 $sha，实际 $actual")
        }
        val staging = File(dir, "staging")
        staging.deleteRecursively()
        try {
            unzip(archive, staging)
        } catch (e: Exception) {
            staging.deleteRecursively()
            return fail("解包失败: ${e.message}")
        }
        if (!File(staging, "index.html").isFile) return fail("前端包缺少 index.html")
        if (!assets.install(staging)) return fail("安装前端失败")
        archive.delete()
        status = UpdateStatus(UpdateState.DONE, 100, "Web 前端已更新到 v${manifest.version}", currentVersion(), manifest.version)
        AppLog.info("WebUpdateManager", "web front end updated to ${manifest.version}")
        return true
    }

    private fun fail(message: String): Boolean {
        status = UpdateStatus.copyWith(status, UpdateState.FAILED, message)
        AppLog.warn("WebUpdateManager", message)
        return false
    }

    private fun unzip(archive: File, target: File) {
        ZipInputStream(archive.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val out = File(target, entry.name)
                if (!out.canonicalPath.startsWith(target.canonicalPath + File.separator)) throw Exception("非法路径 ${entry.name}")
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }

    /** Back to the bundled front end. */
    fun rollback(): Boolean = assets.rollback().also {
        status = UpdateStatus(UpdateState.IDLE, 0, if (it) "已回滚到内置前端" else "回滚失败", currentVersion(), latest?.version)
    }

    /** Drops downloaded archives and the last update's status. */
    fun clear(): Boolean {
        val ok = dir.deleteRecursively()
        status = UpdateStatus(currentVersion(), 5)
        return ok
    }
}
