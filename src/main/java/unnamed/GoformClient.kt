package unnamed

import kotlinx.serialization.json.JsonObject

/**
 * The modem's goform API as the routes use it: raw queries by command lists and sets by goformId,
 * each set retried once after a lost session or a business failure, over [session].
 */
class GoformClient(val session: GoformClient2) {

    /** The device's JSON answer to the command list; null when it gives none or the login fails. */
    suspend fun queryRaw(cmds: List<String>): JsonObject? = session.query(cmds)

    /**
     * Sends one set (params hold goformId) with its retries; the final answer of any send, or the
     * device's reply as [GoformError] when none came.
     */
    suspend fun postForm(params: Map<String, Any?>, allowRetry: Boolean): GoformResponse {
        val goformId = params["goformId"]?.toString() ?: ""
        // The resend is a retry, so the session is validated before it rather than reused.
        var sends = 0
        return session.sendGoformWithRetry(
            goformId = goformId,
            allowSessionRelogin = allowRetry,
            allowBusinessRetry = allowRetry,
            hasCachedSession = ::isSuccessBody,
            relogin = { session.refresh() },
            log = { AppLog.info("GoformClient", it) },
            send = { if (session.ensureSession(sends++ > 0)) session.sendForm(params) else GoformError("login failed") },
        ).result
    }

    /** The device's reply body to a set; null when the device gave no reply or the login failed. */
    suspend fun send(params: Map<String, Any?>): String? = when (val r = postForm(params, true)) {
        is GoformSuccess -> r.body
        is GoformFailure -> r.body
        else -> null
    }

    fun isSuccessBody(body: String): Boolean = isSuccessResult(body)

    companion object {
        @JvmStatic
        fun isSuccessResult(body: String): Boolean = GoformClient2.isSuccessResult(body)
    }
}
