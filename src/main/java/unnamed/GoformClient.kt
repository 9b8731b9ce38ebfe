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
     * Sends one set (params hold goformId) with its retries, within the 20 s budget of
     * [GoformSetHandler]; the final answer of any send, or the device's reply as [GoformError]
     * when none came.
     */
    suspend fun postForm(params: Map<String, Any?>, allowRetry: Boolean): GoformResponse =
        GoformSetHandler(allowRetry, false).budgetedSend(params, this)

    /** One send of a set; a resend is a retry, so the session is validated before it rather than reused. */
    suspend fun sendOnce(params: Map<String, Any?>, isRetry: Boolean): GoformResponse =
        if (session.ensureSession(isRetry)) session.sendForm(params) else GoformError("login failed")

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
