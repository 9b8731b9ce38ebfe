/*
 * Runs one update pass as a coroutine body: it takes the manager's update lock, fetches and parses
 * a release manifest, and downloads the APK only when the remote version is newer. The APK goes to
 * a temp file, is checked against the manifest SHA-256 and is renamed into place. A
 * pending-install record is then written, and a watchdog script plus a background watcher thread
 * carry out the install. Source, parse and download problems end in NEED_PUSH; hash, commit and
 * other errors end in FAILED.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonObject

/**
 * checkAndUpdate 协程体。
 */
internal class CheckAndUpdateContinuation(
    private val manager: UpdateManager,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The busy check short-circuits before the lock is tried, so a busy state never takes the
     * lock. Both early returns sit outside the try, so the finally never releases a lock this call
     * did not acquire.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // 已在进行中或拿不到更新锁时忽略本次触发
        if (manager.busyStates().contains(manager.status.state) || !manager.tryAcquireUpdateLock()) {
            AppLog.info("UpdateManager", "checkAndUpdate 忽略重复触发 (state=" + manager.status.state + ")")
            return
        }

        try {
            manager.setStatus(UpdateStatus(UpdateState.DOWNLOADING, 0, "正在检查更新源...", "0.0.2"))
            manager.appendLog("checkAndUpdate start (current=" + "0.0.2" + ")")

            val rawSource = manager.resolveUrl(manager.settings.updateSourceUrl())
            manager.checkUrl(rawSource, "更新源")

            // A null body becomes an UpdateException, so an unreachable source ends as NEED_PUSH
            // rather than FAILED.
            val body = manager.fetchText(rawSource)
                ?: throw UpdateException("更新源不可达: $rawSource")

            val manifest: ReleaseManifest
            try {
                // 两段解析：先 JsonObject，若含 "backend" 则取其 backend 对象反序列化，否则按原样解析。
                val root = manager.json.parseToJsonElement(body).jsonObject
                // For example, {"backend":{"version":...}} decodes the inner object, while a
                // manifest with no "backend" key decodes from the root. A "backend" that is not an
                // object throws here and also ends as NEED_PUSH.
                val backend = root["backend"]
                val target = if (backend != null) backend.jsonObject else root
                manifest = manager.json.decodeFromJsonElement(ReleaseManifest.serializer(), target)
            } catch (parseErr: Exception) {
                // 不是版本清单/解析失败 → NEED_PUSH（主动推送 APK 兜底），不当作故障
                throw UpdateException("更新源不是版本清单 JSON（需要推送 APK 兜底）: ${parseErr.message}")
            }

            // The expiry is stored before the required fields are checked, so it is saved even
            // when a later field is missing.
            manifest.expiresAt?.let { manager.setExpiresAt(it.toLong()) }

            val remoteVersion = manifest.version
                ?: throw UpdateException("版本清单缺少 version 字段")
            val apkUrl = manifest.apkUrl
                ?: throw UpdateException("版本清单缺少 apk_url 字段")
            val sha256 = manifest.sha256
                ?: throw UpdateException("版本清单缺少 sha256 字段（旧格式已拒绝更新）")

            // Equal or older versions return to IDLE; unlike the other endings, this path does not
            // call syncStatus.
            if (manager.compareWithCurrent(remoteVersion) <= 0) {
                manager.setStatus(
                    UpdateStatus(UpdateState.IDLE, 0, "已是最新版本", "0.0.2", remoteVersion),
                )
                return
            }

            manager.setStatus(
                UpdateStatus(
                    UpdateState.DOWNLOADING, 0,
                    "发现新版 v$remoteVersion，开始下载...", "0.0.2", remoteVersion,
                ),
            )

            // 下载到临时文件 → SHA-256 校验 → rename 为正式文件
            manager.checkUrl(apkUrl, "APK 下载地址")
            val tmpFile = File(manager.tempApkPath())
            // Clears any temp file left by an earlier run before downloading.
            tmpFile.delete()
            val actual = try {
                // The returned value is compared with the manifest hash below. Any download error
                // is rewrapped as UpdateException so it ends as NEED_PUSH.
                manager.downloadApk(manager.resolveUrl(apkUrl), tmpFile)
            } catch (dlErr: Exception) {
                tmpFile.delete()
                // APK 下载失败=需推送 APK 手动更新，非故障 → 同 UpdateException 分支
                throw UpdateException("APK 下载失败: ${dlErr.message}")
            }
            // Only the expected hash is trimmed, and case is ignored, so " ABC1" matches "abc1". A
            // mismatch throws a plain Exception and so ends as FAILED.
            if (!actual.equals(sha256.trim().lowercase(), ignoreCase = true)) {
                tmpFile.delete()
                throw Exception("APK SHA-256 校验失败（VERIFY_FAIL）：期望 $sha256，实际 $actual")
            }

            val finalFile = File(manager.apkPath())
            if (finalFile.exists()) finalFile.delete()
            // The old final file is removed first so the rename has a free target. On failure the
            // temp file is dropped and the pass ends as FAILED.
            if (!tmpFile.renameTo(finalFile)) {
                tmpFile.delete()
                throw Exception("APK 文件提交失败")
            }
            manager.setStatus(
                UpdateStatus(
                    UpdateState.INSTALLING, 100,
                    "校验通过，正在准备安装...", "0.0.2", remoteVersion, finalFile.absolutePath,
                ),
            )
            // The remote version is saved once the APK is committed, before the install outcome is
            // known.
            manager.settings.saveRemoteVersion(remoteVersion)

            val path = finalFile.absolutePath
            // 待安装记录（<apkPath>\n<ver>\n<sha>\n2）；写入失败忽略
            val sha256Lower = sha256.trim().lowercase()
            val pendingFile = File("/data/local/tmp/ufi_pending_install.txt")
            runCatching {
                // The record has four lines: path, version, lower-case hash and the constant 2.
                // Any write error is swallowed by runCatching.
                pendingFile.writeText("${finalFile.absolutePath}\n$remoteVersion\n$sha256Lower\n2")
            }
            manager.prepareWatchdog()

            // baseline 为空白或 "0" → ENV_FAIL → FAILED
            val baseline = manager.baselineVersion()
            // This stop leaves the committed APK and the pending record in place.
            if (baseline.isBlank() || baseline == "0") {
                AppLog.warn("UpdateManager", "checkAndUpdate: baseline 版本不可用 ($baseline)，终止更新")
                manager.recordResult("ENV_FAIL:no_baseline")
                manager.setStatus(
                    UpdateStatus(
                        UpdateState.FAILED, 100,
                        "无法获取当前版本基线，终止更新", "0.0.2", remoteVersion, finalFile.absolutePath,
                    ),
                )
                manager.appendLog("checkAndUpdate FAILED: baseline 不可用 ($baseline)")
                manager.syncStatus()
                return
            }

            // A false return records INSTALL_FAILED and sets FAILED, without throwing.
            if (!manager.launchWatchdog(path, remoteVersion, sha256Lower, baseline)) {
                AppLog.warn("UpdateManager", "checkAndUpdate: 守护脚本启动失败")
                manager.recordResult("INSTALL_FAILED:script_launch_failed")
                manager.setStatus(
                    UpdateStatus(
                        UpdateState.FAILED, 100,
                        "守护脚本启动失败，请检查 adb/脚本模板", "0.0.2", remoteVersion, finalFile.absolutePath,
                    ),
                )
                manager.appendLog("checkAndUpdate FAILED: 守护脚本启动失败")
                manager.syncStatus()
            } else {
                manager.appendLog("watchdog script launched OK (baseline=$baseline)")
                val watcher = manager.installWatcher()
                // The watcher runs on a plain thread outside the coroutine scope, so the finally
                // releases the lock without waiting for the watch to end.
                Thread { watcher.watch(path, manager) }.start()
                manager.setStatus(
                    UpdateStatus(
                        UpdateState.INSTALLING, 100,
                        "更新执行中，设备将重启生效", "0.0.2", remoteVersion, finalFile.absolutePath,
                    ),
                )
                manager.appendLog("checkAndUpdate: 安装已后台启动 (target=$remoteVersion)")
                manager.syncStatus()
            }
        } catch (e: UpdateException) {
            // 更新源不可用：需主动推送 APK 兜底，非故障
            AppLog.warn("UpdateManager", "checkAndUpdate 更新源不可用: ${e.message}")
            // This catch must stay above the generic one, because UpdateException would otherwise
            // be reported as FAILED. The copy keeps the version and progress fields from the last
            // status.
            manager.settings.saveResult("NEED_PUSH:${e.message}")
            manager.setStatus(
                manager.status.copy(
                    state = UpdateState.NEED_PUSH,
                    message = "更新源不可用，可推送 APK 手动更新：${e.message}",
                ),
            )
            manager.appendLog("checkAndUpdate NEED_PUSH: ${e.message}")
            manager.syncStatus()
        } catch (e: Exception) {
            // 网络/校验/提交等真正故障
            AppLog.warn("UpdateManager", "checkAndUpdate 失败: ${e.message}")
            // Unlike NEED_PUSH, this path does not call saveResult.
            manager.setStatus(
                manager.status.copy(state = UpdateState.FAILED, message = e.message ?: "更新失败"),
            )
            manager.appendLog("checkAndUpdate FAILED: ${e.message}")
            manager.syncStatus()
        } finally {
            manager.releaseUpdateLock()
        }
    }
}
