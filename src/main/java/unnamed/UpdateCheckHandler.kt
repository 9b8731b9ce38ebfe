package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/// 更新检查处理器
///
/// 持有 RequestSender 引用，从其 updateManager 读取缓存。
/// TTL 内直接返回缓存，过期则执行 IO 获取最新更新信息。
class UpdateCheckHandler(
    private val service: UpdateService,
) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val um = service.updateManager
        val nowMs = System.currentTimeMillis()
        val cachedInfo: FrontendUpdateInfo? = um.cachedInfo
        // A missing cache always fetches. Otherwise a fetch happens once the cache's age reaches
        // ttl; for example, lastFetchedAt 1000 and ttl 600000 refetch from 601000.
        val shouldFetch = cachedInfo == null || (nowMs - um.lastFetchedAt) >= um.ttl

        val info = if (shouldFetch) {
            // The same nowMs used in the check is passed to the fetch.
            withContext(Dispatchers.IO) { fetchUpdateInfo(um, nowMs) }
        } else {
            cachedInfo
        }

        val call = ctx.context
        // A null here means there was neither a cached nor a fetched result, and the caller gets
        // 502.
        if (info == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadGateway, "UPSTREAM_FAILED", "更新源不可用", emptyMap())
        } else {
            // Missing fields become an empty string or 0, so the body always has all five keys.
            val version = info.version ?: ""
            val versionCode = info.versionCode ?: 0
            val changelog = info.changelog ?: ""
            val apkUrl = info.apkUrl ?: ""
            val sha256 = info.sha256 ?: ""
            val data = mapOf(
                "version" to version,
                "versionCode" to versionCode,
                "changelog" to changelog,
                "apk_url" to apkUrl,
                "sha256" to sha256,
            )
            val body = ResponseFactory.toJsonElement(data)
            call.respond(body)
        }
    }
}
