/*
 * Runs one update attempt through the shared UpdateManager. It fetches a version manifest and
 * compares versions, then downloads the APK to a temporary path and checks its SHA-256. It then
 * renames the APK into place, writes a pending-install record and launches the installer. Each
 * stage reports progress by publishing an UpdateStatus through the manager, whose current status
 * also seeds the error branches via copy. Source, parse and missing-field errors are raised as
 * UpdateException and end in NEED_PUSH, while other exceptions, including hash and rename
 * failures, end in FAILED.
 */
package unnamed

import java.io.File
import kotlinx.serialization.json.jsonObject

internal class UpdateCheckCoroutine(private val manager: UpdateManager) {

    suspend fun run() {
        // READY holds InstallState.INSTALLING; it is the state published once the APK has been
        // verified and again after the installer launches.
        val READY = InstallState.INSTALLING
        val DOWNLOADING = InstallState.DOWNLOADING
        val FAILED = InstallState.FAILED
        val config = manager.config
        val currentVersion = "0.1.0"
        // This early return sits before the try, so the finally block does not run here and the
        // running flag and state are left untouched.
        if (manager.blockingStates().contains(manager.status.state) || !manager.canStart()) {
            AppLog.info("UpdateManager", "checkAndUpdate 忽略重复触发 (state=${manager.status.state})")
            return
        }
        try {
            // 1. 发现：拉取版本源
            manager.publish(
                UpdateStatus(
                    DOWNLOADING,
                    0,
                    "正在检查更新源...",
                    currentVersion = currentVersion
                )
            )
            manager.log("checkAndUpdate start (current=${currentVersion})")
            MirrorPolicy.fetch(config)
            val raw = try {
                // Any loading error is rewrapped as UpdateException so it reaches the NEED_PUSH
                // branch rather than the generic FAILED one.
                manager.loadSource(7)
            } catch (e: Exception) {
                throw UpdateException(e.message ?: "更新源不可达")
            }

            // 2. 解析版本清单（必须是版本 JSON；否则转为 NEED_PUSH）
            val manifest: VersionManifest = try {
                val root = manager.json.parseToJsonElement(raw).jsonObject
                // 清单可能包在 {"backend": {...}} 里
                val obj = root["backend"]?.jsonObject ?: root
                manager.json.decodeFromJsonElement(VersionManifest.serializer(), obj)
            } catch (e: Exception) {
                throw UpdateException("更新源不是版本清单 JSON（需要推送 APK 兜底）: ${e.message}")
            }
            // A missing version, apk_url or sha256 each raises UpdateException, so an incomplete
            // manifest is also reported as NEED_PUSH.
            val version = manifest.version
                ?: throw UpdateException("版本清单缺少 version 字段")
            val apkUrl = manifest.apkUrl
                ?: throw UpdateException("版本清单缺少 apk_url 字段")
            val expectedSha = manifest.sha256
                ?: throw UpdateException("版本清单缺少 sha256 字段（旧格式已拒绝更新）")

            // 3. 版本比对，无新版本则收敛为 IDLE
            if (manager.compareVersions(version, currentVersion) <= 0) {
                manager.publish(
                    UpdateStatus(
                        InstallState.IDLE,
                        0,
                        "已是最新版本",
                        currentVersion,
                        version
                    )
                )
                return
            }

            // 4. 下载 APK
            manager.publish(
                UpdateStatus(
                    DOWNLOADING,
                    0,
                    "发现新版 v${version}，开始下载...",
                    currentVersion,
                    version
                )
            )
            val tmpFile = File(manager.downloadPath())
            // Clears any leftover file from an earlier attempt before downloading again.
            tmpFile.delete()
            val actualSha = try {
                // downloadApk returns the hash it computed for the file it wrote, which is
                // compared below.
                manager.downloadApk(apkUrl, tmpFile)
            } catch (e: Exception) {
                tmpFile.delete()
                throw UpdateException("APK 下载失败: ${e.message}")
            }
            // 5. SHA-256 完整性校验
            if (!actualSha.equals(expectedSha.trim().lowercase(), ignoreCase = true)) {
                tmpFile.delete()
                // A plain Exception is thrown here rather than UpdateException, so a hash mismatch
                // lands in the FAILED branch, not NEED_PUSH.
                throw Exception("APK SHA-256 校验失败（VERIFY_FAIL）：期望 ${expectedSha}，实际 ${actualSha}")
            }

            // 6. 提交：重命名到目标路径
            val apkFile = File(manager.targetApkPath())
            if (apkFile.exists()) {
                apkFile.delete()
            }
            // renameTo reports failure by returning false instead of throwing, so the result is
            // checked and the temporary file removed.
            if (!tmpFile.renameTo(apkFile)) {
                tmpFile.delete()
                throw Exception("APK 文件提交失败")
            }
            // 校验通过：标记 target 版本 + 持久化安装意图
            manager.publish(
                UpdateStatus(
                    READY,
                    100,
                    "校验通过，正在准备安装...",
                    currentVersion,
                    version,
                    apkFile.absolutePath
                )
            )
            // Records the target version only after the APK has been committed to its final path.
            config.recordTarget(version)
            // 先写 .tmp 再 rename 成最终文件，失败时忽略
            val apkPath = apkFile.absolutePath
            val apkSha = expectedSha.trim().lowercase()
            try {
                val pending = File("/data/local/tmp/ufi_pending_install.txt")
                val tmp = File("${pending.absolutePath}.tmp")
                // The record holds four lines: the APK path, the version, the normalized hash and
                // the literal 2.
                tmp.writeText("$apkPath\n$version\n$apkSha\n2")
                // Writing to a .tmp file and then renaming means the final file is either absent
                // or fully written. Any failure here is swallowed and the update carries on.
                if (!tmp.renameTo(pending)) {
                    tmp.delete()
                    throw IllegalStateException("pending install rename failed")
                }
            } catch (_: Throwable) {
            }

            // 7. 拉起安装
            manager.refreshBaseline()
            val baselineSummary = manager.readBaseline()
            // A blank baseline or the string "0" counts as unavailable and aborts before the
            // installer is launched.
            val baselineBad = baselineSummary.isBlank() || baselineSummary == "0"
            if (baselineBad) {
                // baseline 不可用：终止更新
                AppLog.warn("UpdateManager", "checkAndUpdate: baseline 版本不可用 ($baselineSummary)，终止更新")
                manager.markFailure("ENV_FAIL:no_baseline")
                manager.publish(
                    UpdateStatus(
                        FAILED,
                        100,
                        "无法获取当前版本基线，终止更新",
                        currentVersion,
                        version,
                        apkFile.absolutePath
                    )
                )
                manager.log("checkAndUpdate FAILED: baseline 不可用 ($baselineSummary)")
                manager.settle()
                return
            }
            val launched = manager.launchInstaller(
                apkPath,
                version,
                apkSha,
                baselineSummary
            )
            if (launched) {
                // 守护脚本已启动，后台线程跟进安装
                manager.log("watchdog script launched OK (baseline=$baselineSummary)")
                // Installation is followed on a separate thread, so this coroutine can return
                // while the install is still in progress.
                Thread(InstallWatchRunnable(manager.shell(), apkPath, manager, 1)).start()
                manager.publish(
                    UpdateStatus(
                        READY,
                        100,
                        "更新执行中，设备将重启生效",
                        currentVersion,
                        version,
                        apkFile.absolutePath
                    )
                )
                manager.log("checkAndUpdate: 安装已后台启动 (target=${version})")
                manager.settle()
                manager.setRunning(true)
                return
            }
            // 守护脚本启动失败：终止更新
            AppLog.warn("UpdateManager", "checkAndUpdate: 守护脚本启动失败")
            manager.markFailure("INSTALL_FAILED:script_launch_failed")
            manager.publish(
                UpdateStatus(
                    FAILED,
                    100,
                    "守护脚本启动失败，请检查 adb/脚本模板",
                    currentVersion,
                    version,
                    apkFile.absolutePath
                )
            )
            manager.log("checkAndUpdate FAILED: 守护脚本启动失败")
            manager.settle()
        } catch (e: UpdateException) {
            // 更新源不可用：转为 NEED_PUSH
            AppLog.warn("UpdateManager", "checkAndUpdate 更新源不可用: ${e.message}")
            val sourceMsg = e.message
            // The message is interpolated as is, so a null message is recorded as
            // "NEED_PUSH:null".
            config.recordEvent("NEED_PUSH:$sourceMsg")
            manager.publish(
                manager.status.copy(
                    state = InstallState.NEED_PUSH,
                    message = "更新源不可用，可推送 APK 手动更新：$sourceMsg"
                )
            )
            manager.log("checkAndUpdate NEED_PUSH: $sourceMsg")
            manager.settle()
        } catch (e: Exception) {
            AppLog.warn("UpdateManager", "checkAndUpdate 失败: ${e.message}")
            // copy keeps the versions and path from the last published status and changes only the
            // state and message.
            manager.publish(
                manager.status.copy(
                    state = InstallState.FAILED,
                    message = e.message ?: "更新失败",
                )
            )
            manager.log("checkAndUpdate FAILED: ${e.message}")
            manager.settle()
        } finally {
            // This runs on every exit from the try, including the IDLE and success returns, and
            // resets any state that is not idle before clearing the running flag.
            if (!manager.isIdle()) {
                manager.resetState()
            }
            manager.setRunning(false)
        }
    }
}
