/*
 * Caps concurrent speed-test requests with the semaphore shared through SpeedTestService. When no
 * permit is free, the request gets 429 at once instead of waiting. Otherwise the request is
 * forwarded on Dispatchers.Default.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RateLimitInterceptor(private val rateLimiter: SpeedTestService) {

    suspend fun intercept(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val permits = rateLimiter.speedTestSemaphore

        if (!permits.tryAcquire()) {
            call.respond(HttpStatusCode.TooManyRequests, "请求频率过多")
            return
        }

        try {
            withContext(Dispatchers.Default) {
                context.forwardRequest(rateLimiter)
            }
        } finally {
            // Because release is in finally, the permit is returned even when forwarding throws or
            // is cancelled.
            permits.release()
        }
    }
}
