package unnamed

import android.content.SharedPreferences
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/** A pairing request waiting for a paired device to approve or reject it. */
data class ApprovalRequest(
    val sid: String,
    val code: String,
    val deviceName: String,
    val source: String,
    val fingerprint: String,
    val requestedAt: Long,
    val expiresAt: Long,
    val approved: Boolean = false,
    val rejected: Boolean = false,
)

/** Pending approval requests by sid, and the per-client approval-status query times. */
class ApprovalRegistry {
    val pending = ConcurrentHashMap<String, ApprovalRequest>()
    val statusQueries = HashMap<String, MutableList<Long>>()

    /** Drops every request; returns how many there were. */
    fun clear(): Int = pending.size.also { pending.clear() }

    /** Drops requests past their expiry. */
    fun prune() {
        val now = System.currentTimeMillis()
        pending.values.removeAll { now > it.expiresAt }
    }
}

/** Whether new devices need a paired device's approval (pref pairing_approval_required). */
class ApprovalConfig(private val prefs: SharedPreferences) {
    fun isEnabled(): Boolean = prefs.getBoolean("pairing_approval_required", false)
}

/** Outstanding pairing challenges (value: issue time) and approval requests. */
class ApprovalStore(prefs: SharedPreferences) {
    val challenges = ConcurrentHashMap<String, Long>()
    val random = SecureRandom()
    val registry: ApprovalRegistry? = ApprovalRegistry()
    val config = ApprovalConfig(prefs)
    /** Told of each new approval request (the notice, the change push and its nudges). */
    @Volatile var onRequest: ((ApprovalRequest) -> Unit)? = null
    /** Told of each pairing request that the blacklist refused. */
    @Volatile var onBlocked: ((BlockedRequest) -> Unit)? = null

    /** pending, approved, rejected, or not_found for an unknown or expired sid. */
    fun statusOf(sid: String): String {
        registry?.prune()
        val request = registry?.pending?.get(sid) ?: return "not_found"
        return when {
            request.approved -> "approved"
            request.rejected -> "rejected"
            else -> "pending"
        }
    }
}

/**
 * The approval routes: public request and status, and list/approve/reject for paired devices.
 * A request lives 15 minutes; its code is shown both to the requester and in the list, so the
 * approver can tell the two apart, and the requester sends it back with its sid on /pairing/confirm.
 */
class PairingApprovalHandler(val store: ApprovalStore, private val service: BlacklistService) {
    suspend fun list(call: ApplicationCall) = ApprovalRouteHandler(0, this).invoke(call)

    suspend fun approve(call: ApplicationCall) = ApprovalRouteHandler(1, this).invoke(call)

    suspend fun reject(call: ApplicationCall) = ApprovalRouteHandler(2, this).invoke(call)

    suspend fun approvalStatus(call: ApplicationCall) = ApprovalRouteHandler(4, this).invoke(call)

    suspend fun setApproval(call: ApplicationCall, approve: Boolean) {
        val sid = call.parameters["sid"].orEmpty()
        val registry = store.registry
        registry?.prune()
        val request = registry?.pending?.get(sid)
        if (request == null || request.approved || request.rejected) {
            call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "approval request not found or already decided")
            return
        }
        registry.pending[sid] = request.copy(approved = approve, rejected = !approve)
        AppLog.info("Pairing", "approval ${if (approve) "approved" else "rejected"}: sid=${sid.take(8)}")
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    suspend fun requestApproval(call: ApplicationCall) {
        val registry = store.registry
        if (registry == null || !store.config.isEnabled()) {
            call.respondWithError(HttpStatusCode.Conflict, "APPROVAL_DISABLED", "approval not required")
            return
        }
        val body = runCatching { RequestHelpers.json.decodeFromString(ApprovalBody.serializer(), call.receiveText()) }.getOrNull()
        val fingerprint = body?.let { Signatures.fingerprint(it.devicePubkey) }
        if (body == null || body.sid.isBlank() || body.devicePubkey.isBlank() || fingerprint == null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "sid and device_pubkey required")
            return
        }
        if (service.blacklist?.isBlocked(fingerprint, null) == true) {
            store.onBlocked?.invoke(BlockedRequest(fingerprint, call.request.local.remoteAddress, body.deviceName?.trim().orEmpty()))
            call.respondWithError(HttpStatusCode.Forbidden, "DEVICE_BLOCKED", "设备已被拉黑")
            return
        }
        registry.prune()
        val existing = registry.pending[body.sid]
        if (existing != null && existing.fingerprint != fingerprint) {
            call.respondWithError(HttpStatusCode.Conflict, "SID_IN_USE", "sid already used")
            return
        }
        val now = System.currentTimeMillis()
        val request = existing ?: ApprovalRequest(
            sid = body.sid,
            code = (store.random.nextInt(900000) + 100000).toString(),
            deviceName = body.deviceName?.trim().orEmpty(),
            source = call.request.local.remoteAddress,
            fingerprint = fingerprint,
            requestedAt = now,
            expiresAt = now + 15 * 60 * 1000L,
        )
        registry.pending[body.sid] = request
        if (existing == null) AppLog.info("Pairing", "approval requested: sid=${body.sid.take(8)} from ${request.source}")
        if (existing == null) store.onRequest?.invoke(request)
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "sid" to request.sid, "code" to request.code, "expires_at" to request.expiresAt)))
    }
}
