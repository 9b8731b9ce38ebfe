/*
 * Handles a poetry request by optionally prefetching the cache entry first, then reading it
 * through the companion helper, which passes fetchDirect to fetchCached as the loader. The handler
 * then writes either the payload or an error response to the call.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 诗词代理：经共享缓存键 `poetry:one` 读取诗词，缓存有效期 [TTL_MS]；
 * 带 `refresh=1` 时先刷新该缓存键，获取失败返回 502。
 */
class PoetryRoute(private val service: PoetryService) {

    private companion object {
        /**
         * 10 * 60_000 ms = 600,000 ms, which is ten minutes.
         */
        const val TTL_MS = 10 * 60_000L

        /** 轻量缓存感知的代理。 */
        suspend fun fetchProxied(service: PoetryService): PoetryPayload =
            service.networkCache.fetchCached("poetry:one", TTL_MS) { service.fetchDirect() }
                as PoetryPayload
    }

    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        // Only the exact value "1" forces a refresh; "true", "0" or a missing parameter just read
        // the cache.
        val refresh = call.request.queryParameters["refresh"] == "1"
        if (refresh) {
            // 强制刷新：先刷新缓存键，再读取缓存。
            service.networkCache.prefetch("poetry:one")
        }
        val response: PoetryPayload =
            try {
                fetchProxied(service)
            } catch (e: Exception) {
                AppLog.warn("PoetryRoutes") { "诗词获取失败: ${e.message}" }
                call.respondWithError(HttpStatusCode.BadGateway, "OPERATION_FAILED", "诗词获取失败：${e.message}", emptyMap())
                // Returning here keeps the handler from reaching the final respond after the error
                // body has already been sent.
                return
            }

        call.respond(response)
    }
}
