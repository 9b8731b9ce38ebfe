/*
 * Holds the current sponsor list and keeps it up to date. The constructor loads the bundled asset,
 * replaces it with the on-disk remote cache if that parses, then launches refresh() on an IO
 * coroutine. refresh() derives a sponsors.json address next to the update URL and tries each
 * mirror candidate in order through fetchCandidates, validateUrl and stringReq. It then checks the
 * text with parseSponsors. Only a fully valid list is written to the cache file and swapped into
 * current, and any failure keeps the previous snapshot. parseSponsors is the single gate for
 * bundled, cached and remote data, so all three obey the same rules.
 */
package unnamed

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * 赞助名单数据源。
 *
 * 启动时先读内置 assets/sponsors.json（离线保底），再读上次落盘的远端缓存；
 * 随后在后台协程里从 update_url 同目录拉取远端名单，校验通过才落盘并整体替换内存名单。
 * 名单以不可变快照的引用形式保存，替换时整体换掉。
 */
class SponsorRoutes(
    private val updateConfig: AgentConfig,
    context: Context,
) {
    /**
     * SupervisorJob stops one failed child from cancelling the scope, and Dispatchers.IO suits the
     * blocking file and HttpURLConnection work done by refresh().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 启动时读一份本地名单；refresh() 成功后原子替换
    @Volatile var current: SponsorList = BUNDLED_SPONSORS
        private set

    private val jsonFormat = Json { ignoreUnknownKeys = true }

    /**
     * Declared above init because property initializers and init blocks run in order, and init
     * reads this file and calls parseSponsors, which needs jsonFormat.
     */
    private val cacheFile: File = File(File(context.filesDir, "sponsors"), "sponsors.json")

    init {
        // 先吃内置名单保底（离线开机也看得到谁赞助过）
        readBundled(context)?.let { current = it }
        // 再读上次落盘的远端缓存，合规则覆盖内置名单
        if (cacheFile.isFile) {
            // Read and parse failures are logged separately so the log says which one happened;
            // either way the bundled list stays in current.
            runCatching { cacheFile.readText() }
                .onSuccess { cachedJson ->
                    runCatching { parseSponsors(cachedJson, "remote") }
                        .onFailure {
                            AppLog.warn(
                                tag = "SponsorRoutes",
                                msg = "落盘缓存不合规，忽略并保留内置保底：${it.message}",
                            )
                        }
                        .onSuccess { cached -> current = cached }
                }
                .onFailure {
                    AppLog.warn(
                        tag = "SponsorRoutes",
                        msg = "落盘缓存读取失败，改用内置保底：${it.message}",
                    )
                }
        }
        // 后台触发一次远端刷新
        scope.launch { refresh() }
    }

    /**
     * Returns null when the asset is missing or fails parseSponsors, so the caller keeps the empty
     * BUNDLED_SPONSORS default.
     */
    private fun readBundled(context: Context): SponsorList? {
        val json = runCatching {
            context.assets.open("sponsors.json").use { String(it.readBytes(), Charsets.UTF_8) }
        }.getOrNull() ?: run {
            AppLog.warn(
                tag = "SponsorRoutes",
                msg = "读不到内置 assets/sponsors.json，赞助名单回空（检查构建期 copySponsorsJson 是否执行）",
            )
            return null
        }
        return runCatching { parseSponsors(json, "bundled") }
            .onFailure {
                AppLog.warn(
                    tag = "SponsorRoutes",
                    msg = "内置 assets/sponsors.json 不合规，回空名单：${it.message}",
                )
            }
            .getOrNull()
    }

    /**
     * 拉远端 sponsors.json：从 updateUrl 推导同目录地址，复用镜像链 fallback，
     * 拉通 + 解析合规才落盘并整体替换内存名单，否则保持现有名单不动。
     */
    suspend fun refresh() {
        // 以 update_url 为基址解析出同目录下的 sponsors.json
        val siblingUrl = updateConfig.updateUrl().trim().takeIf(String::isNotEmpty)?.let {
            // URI.resolve replaces the last path segment: a base path /a/update.json becomes
            // /a/sponsors.json, while a base ending in / gets sponsors.json appended. A blank or
            // malformed update URL yields null and skips this refresh.
            runCatching { URI(it).resolve("sponsors.json").toString() }.getOrNull()
        }?.takeIf { it.isNotBlank() }
        if (siblingUrl == null) {
            AppLog.warn(
                tag = "SponsorRoutes",
                msg =
                "无法从 update_url 推导赞助名单地址（值=${updateConfig.updateUrl()}），跳过本次远端刷新",
            )
            return
        }

        MirrorPolicy.fetch(updateConfig)
        val json = try {
            // Each early return below leaves current untouched, so a failed refresh never replaces
            // the list already loaded.
            fetchCandidates(siblingUrl)
        } catch (e: Exception) {
            AppLog.warn(
                tag = "SponsorRoutes",
                msg = "赞助名单拉取失败（保留现有名单，source=${current.name}）：${e.message}",
            )
            return
        }

        val parsed = try {
            parseSponsors(json, "remote")
        } catch (e: Exception) {
            AppLog.warn(
                tag = "SponsorRoutes",
                msg = "远端赞助名单不合规，整份丢弃并保留现有名单：${e.message}",
            )
            return
        }

        // 落盘失败不影响本次内存替换
        runCatching {
            cacheFile.parentFile?.mkdirs()
            // Writing a sibling .tmp file and renaming it over the cache leaves the old cache
            // intact if writing stops partway.
            val tmp = File(cacheFile.parentFile, "${cacheFile.name}.tmp")
            tmp.writeText(json)
            if (!tmp.renameTo(cacheFile)) {
                tmp.delete() // 避免留下 .tmp 孤儿文件
                error("缓存文件 rename 失败")
            }
        }.onFailure {
            AppLog.warn(
                tag = "SponsorRoutes",
                msg = "赞助名单落盘失败（不影响本次内存名单）：${it.message}",
            )
        }

        // Assigned even when the cache write above failed; the next launch then loads the older
        // cache or the bundled list.
        current = parsed
        AppLog.info(
            tag = "SponsorRoutes",
            msg = "赞助名单已更新：updatedAt=${parsed.updatedAt ?: "-"}，共 ${parsed.sponsors.size} 条（源=$siblingUrl）",
        )
    }

    /**
     * 赞助名单候选 fan-out：按 [MirrorPolicy.mirrorUrls] 给出的顺序逐个尝试，首个拉通且不超长的响应胜出。
     * 网络断 / 超时 / 地址不合规 / 响应过大都换下一个；全部失败才抛，附上每个候选的失败原因。
     */
    private fun fetchCandidates(siblingUrl: String): String {
        // Candidates are tried in list order and numbered from 1 in logs and errors; an empty list
        // throws at once.
        val all = MirrorPolicy.mirrorUrls(updateConfig, siblingUrl)
        if (all.isEmpty()) throw Exception("赞助名单地址为空")
        val errors = ArrayList<String>()
        for ((idx, url) in all.withIndex()) {
            val n = idx + 1
            try {
                // 非 HTTPS 地址只放行本机与局域网
                validateUrl(url)
                // stringReq handles its own errors and returns null, which is recorded as
                // unreachable. validateUrl and the size check throw instead, so their message
                // lands in errors.
                val body = stringReq(url)
                if (body != null) {
                    // The whole body is read before this check; the limit is 256 * 1024 = 262144
                    // characters, not bytes.
                    if (body.length > MAX_SPONSORS_JSON_LEN) {
                        throw Exception("响应过大（${body.length} 字符 > $MAX_SPONSORS_JSON_LEN）")
                    }
                    // A first-candidate success is not logged here; refresh() logs the final
                    // update.
                    if (idx > 0) AppLog.info(tag = "SponsorRoutes", msg = "赞助名单第 $n/${all.size} 个候选成功: $url")
                    return body
                }
                errors.add("[$n] $url → 不可达")
            } catch (e: Exception) {
                errors.add("[$n] $url → ${e.message ?: e.javaClass.simpleName}")
            }
        }
        // Thrown only after every candidate failed, carrying one line per candidate, which
        // refresh() logs.
        throw Exception(
            "赞助名单全部 ${all.size} 个候选都失败：\n${
                errors.joinToString(
                    "\n",
                )
            }",
        )
    }

    /** GET 拉取文本；任何异常都记日志并返回 null。 */
    private fun stringReq(url: String): String? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            // Both timeouts are 15000 ms, and readTimeout applies to each blocking read rather
            // than to the whole body.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "UFI-AXIS-Core/1.0")
            connection.instanceFollowRedirects = true
            return BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
                .use { it.readText() }
        } catch (e: Exception) {
            AppLog.warn(tag = "SponsorRoutes", msg = "拉取赞助名单失败: ${e.message}")
            return null
        } finally {
            // Runs on success and failure alike, after use has closed the reader.
            connection?.disconnect()
        }
    }

    @Throws(Exception::class)
    private fun validateUrl(url: String) {
        val parsed = try {
            URL(url)
        } catch (e: Exception) {
            throw Exception("赞助名单地址不是合法 URL: $url")
        }
        if (!parsed.protocol.equals("https", ignoreCase = true)) {
            val host = parsed.host ?: ""
            val isLocal = host == "localhost" ||
                host == "127.0.0.1" ||
                host.startsWith("192.168.") ||
                host.startsWith("10.") ||
                host.startsWith("172.16.") ||
                host.startsWith("172.17.") ||
                host.startsWith("172.18.") ||
                host.startsWith("172.19.") ||
                host.startsWith("172.2") ||
                host.startsWith("172.3") ||
                host.endsWith(".local")
            if (!isLocal) {
                throw Exception("赞助名单地址必须使用 HTTPS（当前协议: ${parsed.protocol}）")
            }
        }
    }

    /**
     * 结构校验 + 纯数据快照：仅 version / updatedAt / sponsors 三件套。
     *
     * - 顶层不是 JSON 对象 / version ≠ 1 / 缺 sponsors → 抛；
     * - sponsors 逐条结构不对（非对象 / name 为空 / 既无 name 也没 anonymous:true / name 过长 /
     *   name 与 anonymous 互斥 / at 格式非法）→ 抛，整份丢弃。
     */
    private fun parseSponsors(json: String, sourceName: String): SponsorList {
        val obj = try {
            // A non-object top level such as an array gives null through as? and is rejected
            // below, separately from syntax errors.
            jsonFormat.parseToJsonElement(json) as? JsonObject
        } catch (e: Exception) {
            throw IllegalArgumentException("不是合法 JSON（${e.message}）")
        }
        if (obj == null) {
            throw IllegalArgumentException("顶层不是 JSON 对象")
        }
        val versionText = (obj["version"] as? JsonPrimitive)?.contentOrNull
        // version may be a JSON number or string: 1 and "1" both pass after trim, while 1.0 or a
        // missing key gives null and throws.
        val version = versionText?.trim()?.toIntOrNull()
        if (version != 1) {
            throw IllegalArgumentException("version 必须为 1（实际=${versionText ?: "缺失"}）")
        }
        val rawSponsors = obj["sponsors"] as? JsonArray
            ?: throw IllegalArgumentException("缺少 sponsors 数组")
        // The first bad entry throws, so a single faulty entry rejects the whole list.
        rawSponsors.forEachIndexed { idx, el ->
            val n = idx + 1
            val entry = el as? JsonObject
                ?: throw IllegalArgumentException("第 $n 条不是 JSON 对象")
            val where = "第 $n 条"
            val name = (entry["name"] as? JsonPrimitive)?.contentOrNull?.trim()
            // Only a boolean true or the string "true" counts; anything else, including "TRUE", is
            // treated as not anonymous.
            val anonymous = (entry["anonymous"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() == true
            val at = (entry["at"] as? JsonPrimitive)?.contentOrNull?.trim()
            // A non-empty name of at most 32 characters without anonymous passes, and anonymous
            // without a name passes. Both together, or neither, throws, and a JSON null name
            // counts as absent.
            if (name != null) {
                if (name.isEmpty()) {
                    throw IllegalArgumentException("$where 的 name 为空")
                }
                if (name.length > MAX_NAME_LENGTH) {
                    throw IllegalArgumentException("$where 的 name 超过 $MAX_NAME_LENGTH 字")
                }
                if (anonymous) {
                    throw IllegalArgumentException("$where 同时给了 name 与 anonymous（互斥）")
                }
            } else if (!anonymous) {
                throw IllegalArgumentException("$where 既没有 name 也没有 anonymous:true")
            }
            // at is required on every entry, and DATE_PATTERN accepts a day of 31 for any month.
            if (at == null || !DATE_PATTERN.matches(at)) {
                throw IllegalArgumentException(
                    "$where 的 at 缺失或格式非法（需要 YYYY-MM 或 YYYY-MM-DD，实际=${at ?: "缺失"}）",
                )
            }
        }
        // The checked raw array is kept as is, including any extra keys per entry; a blank
        // updatedAt becomes null.
        return SponsorList(
            name = sourceName,
            updatedAt = (obj["updatedAt"] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() },
            sponsors = rawSponsors,
        )
    }

    companion object {
        /**
         * Compared against the trimmed name's length in UTF-16 chars.
         */
        private const val MAX_NAME_LENGTH = 32
        private const val MAX_SPONSORS_JSON_LEN = 256 * 1024

        // YYYY-MM 或 YYYY-MM-DD，月/日只做粗略范围校验
        private val DATE_PATTERN =
            Regex("^\\d{4}-(0[1-9]|1[0-2])(-(0[1-9]|[12]\\d|3[01]))?$")

        // 内置保底名单：assets/sponsors.json 读不到或解析不过时使用的空名单
        private val BUNDLED_SPONSORS = SponsorList(
            name = "bundled",
            updatedAt = null,
            sponsors = JsonArray(emptyList()),
        )
    }
}

/** One sponsor-list snapshot: where it came from (bundled or remote), its updatedAt and the validated entries. */
class SponsorList(val name: String, val updatedAt: String?, val sponsors: JsonArray)
