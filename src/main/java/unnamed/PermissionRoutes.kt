/*
 * Classifies every permission the app declares, using its protection level and AppOps state, into
 * a PermissionItem of kind runtime, appop, install, signature, unknown or superseded, recording
 * whether it is granted and whether a shell command can grant it. fixCommand turns a fixable item
 * into a pm grant or appops set command. applyFix and disableAutoRevoke run commands through
 * ShellExecutor on the IO dispatcher and count error words in the output as failure even when the
 * exit code is 0. buildReport splits a list from listPermissionStatuses into groups for a JSON
 * report, and permissionToMap serializes each item together with its fix command.
 */
package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionRoutes(private val context: Context) {

    companion object {
        // permission 短名 → AppOps 名（只收名字不一致的；其余 appop 直接用短名）
        private val appOpByPermission: Map<String, String> =
            Collections.singletonMap("PACKAGE_USAGE_STATS", "GET_USAGE_STATS")

        // 在某个 maxSdk 之上不再被系统使用的旧存储权限，补 shell 没有意义：安装脚本同样按 maxSdk 跳过。
        private val maxSdkByPermission: Map<String, Int> = mapOf(
            "WRITE_EXTERNAL_STORAGE" to 29,
            "READ_EXTERNAL_STORAGE" to 32,
        )

        // shell 输出里出现这些字样（不分大小写）就按失败算
        private val ERROR_PATTERN = Regex("exception|error|failure|not allowed|unknown|denied", RegexOption.IGNORE_CASE)
    }

    /** 把权限长名或 appop 名组装成可直接执行的修复命令。 */
    fun fixCommand(item: PermissionItem): String {
        // A non-fixable item yields an empty string, which applyFix reads as "cannot fix" and
        // permissionToMap emits as an empty fix_command.
        if (!item.fixable) return ""
        // An appop item prefers its mapped op name, so PACKAGE_USAGE_STATS becomes "appops set
        // <pkg> GET_USAGE_STATS allow". Every other kind grants by full name, e.g. "pm grant <pkg>
        // android.permission.CAMERA".
        return when (item.kind) {
            "appop" -> "appops set ${context.packageName} ${item.appop ?: item.short} allow"
            else -> "pm grant ${context.packageName} ${item.name}"
        }
    }

    /** pm grant / appops set 补一条权限：返回（是否成功，执行的命令或失败原因）。 */
    suspend fun applyFix(item: PermissionItem): Pair<Boolean, String> {
        // A blank command means the item is not fixable, so no shell process is started.
        val cmd = fixCommand(item)
        if (cmd.isBlank()) {
            return false to "这类权限 shell 补不了（kind=${item.kind}）"
        }
        return try {
            // The blocking shell call leaves the caller's dispatcher and is limited to 10 seconds.
            val handle = withContext(Dispatchers.IO) { ShellExecutor.exec(cmd, timeoutMs = 10_000) }
            val exit = handle.exitCode
            val out = handle.text.trim()
            // exit=0 时输出里仍可能带失败原文，按错误表再判一次
            val ok = handle.isSuccess && !ERROR_PATTERN.containsMatchIn(out)
            // Only the first 120 characters of output are logged, so long shell errors do not
            // flood the log.
            AppLog.info("PermissionRoutes", "$cmd → exit=$exit ok=$ok out=${out.take(120)}")
            if (ok) {
                true to cmd
            } else {
                // The failure reason is the output when non-blank, otherwise "exit=N", plus " ·
                // <error>" when the handle's error text is non-blank, e.g. "exit=1 · denied".
                false to out.ifBlank { "exit=$exit${handle.error?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""}" }
            }
        } catch (e: Exception) {
            // Any exception from exec becomes a (false, reason) pair, using the class name when
            // there is no message, so callers never see a throw.
            AppLog.warn("PermissionRoutes", "$cmd → exception: ${e.message}")
            false to "执行异常：${e.message ?: e.javaClass.simpleName}"
        }
    }

    /**
     * 关掉「长期未使用权限自动回收」（AutoRevoke）：
     * `appops set <pkg> AUTO_REVOKE_PERMISSIONS_IF_UNUSED ignore`。
     *
     * 成功返回说明文案，失败带回原因。
     */
    suspend fun disableAutoRevoke(): String {
        // Unlike fixCommand, this sets the op to ignore rather than allow, which tells the system
        // not to revoke the app's unused permissions.
        val cmd = "appops set ${context.packageName} AUTO_REVOKE_PERMISSIONS_IF_UNUSED ignore"
        return try {
            val handle = withContext(Dispatchers.IO) { ShellExecutor.exec(cmd, timeoutMs = 10_000) }
            val out = handle.text.trim()
            // appops 在 op 名不被本机识别时可能 exit=0 却在输出里报错，按错误表再判一次
            if (handle.isSuccess && !ERROR_PATTERN.containsMatchIn(out)) {
                "已设为 ignore（系统不会再自动回收未使用的权限）"
            } else {
                "未能设置（本机可能不支持这个 op）：${out.ifBlank { "exit=${handle.exitCode}" }}"
            }
        } catch (e: Exception) {
            "未能设置：${e.message ?: e.javaClass.simpleName}"
        }
    }

    /** 逐条盘点本应用声明的权限在当前系统上的授予情况。纯查询，不碰授权相关的设置项。 */
    fun listPermissionStatuses(): List<PermissionItem> {
        val pm = context.packageManager
        // If the app's own package info cannot be read, the result is an empty list, so
        // buildReport then reports zero requested permissions.
        val pkgInfo = try {
            pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: Exception) {
            AppLog.error("PermissionRoutes", "getPackageInfo failed: ${e.message}")
            return emptyList()
        }
        // A null requestedPermissions array means nothing is declared and the loop runs zero
        // times.
        val declared = pkgInfo.requestedPermissions?.toList() ?: emptyList()
        val uid = context.applicationInfo.uid
        // A null AppOpsManager makes every appop permission below land in the "mode unreadable"
        // branch.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
        val out = ArrayList<PermissionItem>(declared.size)

        for (perm in declared) {
            // The short name is the text after the last dot, e.g. "android.permission.CAMERA"
            // gives "CAMERA"; it is the lookup key for both companion maps.
            val short = perm.substringAfterLast('.')

            // 本机没有这条权限 → 不属于"缺失"，标成 unknown，不做补救
            val info = try {
                // getPermissionInfo throws for a name this system does not define, and that case
                // is turned into null here.
                pm.getPermissionInfo(perm, 0)
            } catch (_: Throwable) { null }
            if (info == null) {
                out.add(PermissionItem(perm, short, "unknown", granted = false, fixable = false, note = "本机 Android 版本没有这条权限（不需要处理）"))
                continue
            }

            val pl = info.protectionLevel
            val base = pl and PermissionInfo.PROTECTION_MASK_BASE
            // The appop flag is tested before the base level in the when, so an appop permission
            // whose base is signature is still classified as appop.
            val isAppOp = (pl and PermissionInfo.PROTECTION_FLAG_APPOP) != 0

            // 超过 maxSdk 的旧存储权限标进 superseded 而非当缺失，也不会被当成可补项
            val maxSdk = maxSdkByPermission[short]
            // For example, READ_EXTERNAL_STORAGE (maxSdk 32) is superseded on SDK 33 but falls
            // through to normal classification on SDK 32.
            if (maxSdk != null && Build.VERSION.SDK_INT > maxSdk) {
                out.add(PermissionItem(perm, short, "superseded", granted = false, fixable = false,
                    note = "本机 Android ${Build.VERSION.SDK_INT} 已不再使用它（由别的权限取代），不需要补 —— 安装脚本同样按 maxSdk 跳过"))
                continue
            }

            when {
                // AppOps 受保护权限：看 op 的模式，只能用 appops 补
                isAppOp -> {
                    // Unmapped ops keep the short name, e.g. SYSTEM_ALERT_WINDOW gives the op
                    // string "android:system_alert_window".
                    val op = appOpByPermission[short] ?: short
                    val mode = if (appOps != null) {
                        try {
                            @Suppress("DEPRECATION")
                            appOps.checkOpNoThrow("android:${op.lowercase()}", uid, context.packageName)
                        } catch (_: Throwable) { null }
                    } else null
                    // An unreadable mode is marked not fixable because there is no known state to
                    // correct.
                    if (mode == null) {
                        out.add(PermissionItem(perm, short, "appop", appop = op, granted = false, fixable = false,
                            note = "读不到这条 appop 的模式（opstr=android:${op.lowercase()}）—— 请用 `appops get ${context.packageName} $op` 人工核对"))
                    } else {
                        // Only MODE_ALLOWED counts as granted; any other mode, such as ignored or
                        // default, makes the item fixable through appops.
                        val granted = mode == AppOpsManager.MODE_ALLOWED
                        out.add(PermissionItem(perm, short, "appop", appop = op, granted = granted, fixable = !granted,
                            note = if (granted) "" else "appop 未放行（mode=$mode）：`pm grant` 对它必然失败，只能用 appops"))
                    }
                }
                base == PermissionInfo.PROTECTION_DANGEROUS -> {
                    // Runtime status is read from PackageManager, not AppOps, and a missing grant
                    // is fixable with pm grant.
                    val granted = pm.checkPermission(perm, context.packageName) == PackageManager.PERMISSION_GRANTED
                    out.add(PermissionItem(perm, short, "runtime", granted = granted, fixable = !granted,
                        note = if (granted) "" else "运行时权限未授予：可用 `pm grant` 补（需 uid 0/2000）"))
                }
                base == PermissionInfo.PROTECTION_SIGNATURE -> {
                    // 签名级权限 shell 补不了
                    out.add(PermissionItem(perm, short, "signature", granted = false, fixable = false,
                        note = "签名级权限：只有以系统应用（platform 签名 / priv-app + 白名单）方式安装才拿得到，shell 补不了。core 的降级路径本来就不依赖它"))
                }
                else -> {
                    // 其余级别：安装时本该授予，shell 不补
                    val granted = pm.checkPermission(perm, context.packageName) == PackageManager.PERMISSION_GRANTED
                    // Install-level permissions are never marked fixable, whether or not they are
                    // granted.
                    out.add(PermissionItem(perm, short, "install", granted = granted, fixable = false,
                        note = if (granted) "" else "安装时本应自动授予却没有：多半是安装方式异常或被 appops 拦了"))
                }
            }
        }
        // Items keep the order in which the manifest declares them.
        return out
    }

    /**
     * 完整权限报告：缺了哪些（shell 能补的）、哪些 shell 补不了、哪些在本机不适用、哪些已授予。
     */
    fun buildReport(statuses: List<PermissionItem>): Map<String, Any?> {
        // Every granted item is built with fixable=false, so these four groups do not overlap; an
        // appop item with an unreadable mode falls into blocked.
        val missing = statuses.filter { !it.granted && it.fixable }
        val securityLimited = statuses.filter { !it.granted && !it.fixable && it.kind != "unknown" && it.kind != "superseded" }
        val notApplicable = statuses.filter { it.kind == "unknown" || it.kind == "superseded" }
        val granted = statuses.filter { it.granted }
        return mapOf(
            "package" to context.packageName,
            "sdk_int" to Build.VERSION.SDK_INT,
            "uid" to context.applicationInfo.uid,
            // adb 已连上时补权限走 adb shell
            "shell_method" to if (AdbShell.adbConnected) "adb_shell" else "shell",
            "shell_privileged" to AdbShell.adbConnected,
            "requested_count" to statuses.size,
            "granted_count" to granted.size,
            "missing_count" to missing.size,
            "missing" to missing.map { permissionToMap(it) },
            "blocked" to securityLimited.map { permissionToMap(it) },
            "not_applicable" to notApplicable.map { permissionToMap(it) },
            "granted" to granted.map { it.short },
            "checked_at" to System.currentTimeMillis(),
        )
    }

    /**
     * fix_command is recomputed for each item, so it is empty for every entry that is not fixable.
     */
    fun permissionToMap(item: PermissionItem): Map<String, Any?> = mapOf(
        "name" to item.name,
        "short" to item.short,
        "kind" to item.kind,
        "appop" to item.appop,
        "granted" to item.granted,
        "fixable" to item.fixable,
        "note" to item.note,
        "fix_command" to fixCommand(item),
    )

    /**
     * One inspected permission: name is the full permission name, short its last segment, and
     * appop is set only for the appop kind.
     */
    data class PermissionItem(
        val name: String,
        val short: String,
        val kind: String,        // runtime / appop / install / signature / unknown / superseded
        val appop: String? = null,
        val granted: Boolean,
        val fixable: Boolean,    // shell 是否能补（pm grant / appops）
        val note: String,
    )
}
