/*
 * Sends one goform POST by handing the send to the session's retry helper, with callbacks that
 * resend through the client, refresh the session and write log lines. It then checks the final
 * reply body again, warns when that body is rejected, and logs the total time since startTime.
 */
package unnamed

/**
 * 发送 goform POST 请求，记录被拒绝的响应及耗时。
 */
internal class GoformPostTask(
    private val params: Map<String, Any?>,
    private val useTls: Boolean,
    private val allowRetry: Boolean,
    private val startTime: Long,
    private val client: GoformClient
) {
    suspend fun execute(): GoformResponse {
        // Each send callback raises this counter, so only the first call passes false to sendOnce
        // and every later call passes true.
        var sends = 0
        // The params map must hold a String under "goformId"; otherwise the cast throws. One
        // allowRetry flag enables both relogin and business retries.
        val (result, attempts) = client.session.sendGoformWithRetry(
            goformId = params["goformId"] as String,
            allowSessionRelogin = allowRetry,
            allowBusinessRetry = allowRetry,
            hasCachedSession = client::isSuccessBody,
            relogin = { client.session.refresh() },
            log = { AppLog.info("GoformClient", it) },
            send = { client.sendOnce(params, sends++ > 0) }
        )
        val successResult = result as? GoformReply
        // A reply can still carry a rejected body, so it is checked again; other result types are
        // not logged here.
        if (successResult != null && !client.isSuccessBody(successResult.body)) {
            AppLog.warn(
                "GoformClient",
                "[goform_set] rejected after $attempts attempt(s): goformId=${params["goformId"]} body=${
                    (successResult.body).take(200)
                }"
            )
        }
        // Timing starts at the caller-supplied startTime, so it covers all attempts.
        val cost = System.currentTimeMillis() - startTime
        AppLog.debug("goform", "[QoS] goformPost cost=${cost}ms attempts=$attempts")
        return result
    }
}
