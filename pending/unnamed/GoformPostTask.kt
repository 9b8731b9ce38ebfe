/*
 * Sends one goform POST through the shared retry helper in GoformCache.MODE, supplying the
 * client's post and success-check functions. It then warns when a success payload's body still
 * fails isSuccessBody, and records QoS timing.
 */
package unnamed

/**
 * 发送 goform POST 请求，记录被拒绝的响应及耗时。
 */
internal class GoformPostTask(
    private val params: Map<String, Any>,
    private val useTls: Boolean,
    private val allowRetry: Boolean,
    private val startTime: Long,
    private val client: GoformClient
) {
    suspend fun execute() {
        // params must hold a String under goformId; execute posts the whole params map, while
        // postAndParse uses whatever params and TLS flag the helper supplies.
        val (result, attempts) = GoformCache.MODE.sendGoformWithRetry(
            goformId = params["goformId"] as String,
            useTls = useTls,
            allowRetry = allowRetry,
            postAndParse = { p, tls -> client.postGoform(p, tls) },
            isSuccessBody = client::isSuccessBody,
            buildSuccessPayload = { body -> GoformSuccess(body) },
            execute = { client.postForm(params) }
        )
        val successResult = result as? GoformSuccess
        if (successResult != null && !client.isSuccessBody(successResult.body)) {
            AppLog.warn(
                "GoformClient",
                "[goform_set] rejected after $attempts attempt(s): goformId=${params["goformId"]} body=${
                    (successResult.body).take(200)
                }"
            )
        }
        // cost is measured from the caller-supplied startTime, so it includes time spent before
        // execute was called.
        val cost = System.currentTimeMillis() - startTime
        QosStats.touch()
        QosStats.record(6, 3)
        AppLog.debug("goform", "[QoS] goformPost cost=${cost}ms attempts=$attempts")
    }
}
