/*
 * Serves the pairing HTTP endpoints around one PairingGuard: confirm, info, unpair and
 * changePassword are handed straight to the guard, while challenge is worked out here. A challenge
 * request must come from the local subnet and pass the guard's rate limiter, and only then gets a
 * fresh random token. The token is stored in the approval store's challenges map against its issue
 * time. The nested data classes describe request bodies, with every field defaulting to an empty
 * string or null.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class PairingRoutes(private val pairingGuard: PairingGuard) {

    suspend fun confirm(call: ApplicationCall) {
        pairingGuard.handleConfirm(call)
    }

    /**
     * Issues a one-time pairing challenge to clients on the local subnet.
     */
    suspend fun challenge(call: ApplicationCall) {
        val remoteAddr = call.request.local.remoteAddress

        if (!pairingGuard.isLocalSubnet(remoteAddr)) {
            RequestHelpers.respondWithError(call, HttpStatusCode.Forbidden, "FORBIDDEN", "Forbidden: not on local subnet", emptyMap())
            return
        }
        // Checked only after the subnet test, so off-subnet callers are refused without touching
        // the limiter.
        if (pairingGuard.isRateLimited(remoteAddr, pairingGuard.limiter)) {
            RequestHelpers.respondWithError(call, HttpStatusCode.TooManyRequests, "TOO_MANY_REQUESTS", "Too many requests, retry later", emptyMap())
            return
        }

        // 缓存满时先清除过期挑战，仍满则整体清空
        val challenges = pairingGuard.approvalStore.challenges
        // Example: with 512 entries of which 100 are over 120 s old, the sweep leaves 412 and
        // nothing else happens; if all 512 are fresh, the whole map is cleared, dropping every
        // outstanding challenge.
        if (challenges.size >= 512) {
            val now = System.currentTimeMillis()
            // Removing through the iterator keeps the traversal valid while entries are deleted.
            val it = challenges.entries.iterator()
            while (it.hasNext()) {
                if (now - it.next().value > 120_000L) it.remove()
            }
            if (challenges.size >= 512) {
                AppLog.warn("Pairing", "配对挑战缓存超限（${challenges.size}），整体清空")
                challenges.clear()
            }
        }
        // 生成配对挑战：32 字节随机数 → Base64 编码
        val bytes = ByteArray(32)
        pairingGuard.approvalStore.random.nextBytes(bytes)
        val challenge = base64Encoder.encodeToString(bytes)
        // The issue time stored here is what the sweep above compares against the 120 000 ms age
        // limit.
        challenges[challenge] = System.currentTimeMillis()
        call.respond(ResponseFactory.toJsonElement(mapOf("challenge" to challenge)))
    }

    suspend fun info(call: ApplicationCall) = pairingGuard.handleStatus(call)

    suspend fun unpair(call: ApplicationCall) = pairingGuard.handleRevoke(call)

    suspend fun changePassword(call: ApplicationCall) = pairingGuard.handleChangePassword(call)

    /**
     * String fields default to "" and optional ones to null, so a body missing fields still builds
     * an instance, leaving the checks on those values to whoever handles the confirm.
     */
    data class ConfirmBody(
        val pairingCode: String = "",
        val devicePubkey: String = "",
        val challenge: String = "",
        val signature: String = "",
        val password: String? = null,
        val deviceName: String? = null,
        val goformIp: String? = null,
        val goformPort: Int? = null,
        val goformPassword: String? = null,
        val deviceHwid: String? = null,
        val sid: String? = null,
        val approvalCode: String? = null,
    )

    data class UnpairBody(val password: String? = null)

    data class ChangePasswordBody(
        val oldPassword: String? = null,
        val newPassword: String? = null,
        val goformIp: String? = null,
        val goformPort: Int? = null,
        val goformPassword: String? = null,
    )
}
