package unnamed

import android.content.SharedPreferences
import com.garmevel.api.websocket.WsAuthenticator
import com.garmevel.api.routes.ChangePasswordBodySerializer
import com.garmevel.api.routes.ConfirmBodySerializer
import com.garmevel.api.routes.UnpairBodySerializer
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.util.AttributeKey
import io.ktor.util.pipeline.PipelineContext
import java.net.Inet6Address
import java.net.InetAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** The paired device that made an /api request, set by the guard. */
val hostAttributeKey = AttributeKey<DeviceRecord>("PairedDevice")

sealed class AuthOutcome

class Authorized(val device: DeviceRecord) : AuthOutcome()

class AuthFailure(val code: String, val message: String) : AuthOutcome()

/** What an unpair with the pairing password came to; HttpServerController.respondPairResult answers it. */
sealed class PairResult

object PairSuccess : PairResult()

object MissingPassword : PairResult()

object InvalidPassword : PairResult()

object PasswordLocked : PairResult()

object AuthResults {
    val MISSING_TOKEN = AuthFailure("UNAUTHORIZED", "Missing token")
    val UNKNOWN_DEVICE = AuthFailure("UNAUTHORIZED", "Invalid token")
    val UNKNOWN_DEVICE_STRICT = AuthFailure("DEVICE_NOT_PAIRED", "Device not paired, pair again")
    val NO_SECRET = AuthFailure("DEVICE_NOT_PAIRED", "Device has no key, pair again")
    val MISSING_SIGNATURE_FIELDS = AuthFailure("SIGNATURE_REQUIRED", "X-Timestamp, X-Nonce and X-Signature required")
    val STALE_TIMESTAMP = AuthFailure("TIMESTAMP_EXPIRED", "Request timestamp too far from server time")
    val BAD_SIGNATURE = AuthFailure("INVALID_SIGNATURE", "Invalid signature")
    val REPLAYED_NONCE = AuthFailure("NONCE_REPLAYED", "Nonce already used")
}

/**
 * Pairing: the /api guard ([verify], which takes the token from "Authorization: Bearer" and signs
 * with X-Timestamp, X-Nonce and X-Signature), and the public /pairing handlers that PairingRoutes
 * calls. Settings are the prefs pairing_enabled, pairing_max_devices (0 = no limit),
 * pairing_approval_required, pairing_code and paired_at.
 */
class PairingGuard(
    private val registry: DeviceRegistry,
    private val nonceCache: NonceCache,
    private val service: BlacklistService,
    val approvalStore: ApprovalStore,
    val prefs: SharedPreferences,
) : WsAuthenticator {
    /** Challenge request times per client address. */
    val limiter = ConcurrentHashMap<String, MutableList<Long>>()

    /** Lets an /api call through when authenticate accepts it; otherwise answers 401 and ends the call. */
    suspend fun verify(ctx: PipelineContext<Unit, ApplicationCall>) {
        val request = ctx.call.request
        val headers = request.headers
        val token = headers[HttpHeaders.Authorization]?.trim()?.removePrefix("Bearer")?.trim()
        val outcome = authenticate(token, headers["X-Timestamp"], headers["X-Nonce"], headers["X-Signature"], request.httpMethod.value, request.path())
        if (outcome is Authorized) {
            ctx.call.attributes.put(hostAttributeKey, outcome.device)
            return
        }
        val failure = outcome as AuthFailure
        AppLog.warn("DeviceAuth", "rejected ${request.httpMethod.value} ${request.path()}: ${failure.code} ip=${request.local.remoteAddress}")
        ctx.call.respondWithError(HttpStatusCode.Unauthorized, failure.code, failure.message)
        ctx.finish()
    }

    /** A WebSocket handshake, signed as an /api GET of [path]: the paired device's fingerprint, or null. */
    override fun authenticate(token: String, timestamp: String, nonce: String, signature: String, path: String?): String? {
        val outcome = authenticate(token, timestamp, nonce, signature, "GET", path ?: "/ws/realtime")
        if (outcome is AuthFailure) AppLog.warn("DeviceAuth", "rejected WebSocket ${path}: ${outcome.code}")
        return (outcome as? Authorized)?.device?.fingerprint
    }

    fun authenticate(
        token: String?,
        timestamp: String?,
        nonce: String?,
        signature: String?,
        method: String,
        path: String,
    ): AuthOutcome {
        if (token == null || token.isBlank()) {
            return AuthResults.MISSING_TOKEN
        }
        // Registered devices store a SHA-256 hex digest of the token, never the token itself, so
        // the incoming token is hashed the same way before lookup.
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8))
        val tokenHash = digest.joinToString("", transform = HexByteFormatter(2))
        val device: DeviceRecord?
        synchronized(registry.lock) {
            device = if (!tokenHash.isBlank()) {
                // A device whose stored hash is blank can never match, even if the computed hash
                // were blank.
                registry.devices.firstOrNull { it.tokenHash == tokenHash && !it.tokenHash.isBlank() }
            } else {
                null
            }
        }
        if (device == null) {
            // An unknown token yields one of two outcomes depending on the registry's strict flag.
            // No further checks run.
            if (registry.strict) {
                return AuthResults.UNKNOWN_DEVICE_STRICT
            }
            return AuthResults.UNKNOWN_DEVICE
        }
        if (device.pubKey.isBlank()) {
            return AuthResults.NO_SECRET
        }
        // All three of timestamp, nonce and signature must be non-blank. If any is missing the
        // result is MISSING_SIGNATURE_FIELDS, checked before the clock or the signature.
        if (timestamp != null && !timestamp.isBlank() && nonce != null && !nonce.isBlank() &&
            signature != null && !signature.isBlank()
        ) {
            val now = System.currentTimeMillis()
            val sentAt = timestamp.toLongOrNull()
            // reject requests signed more than five minutes away from now
            if (sentAt != null && Math.abs(now - sentAt) <= 300000L) {
                val upperMethod = method.uppercase(Locale.ROOT)
                // The canonical string is METHOD, path, timestamp and nonce joined by newlines,
                // e.g. "POST\n/api/x\nT\nN". The method is upper-cased first, so "post" and "POST"
                // need the same signature.
                val canonical = upperMethod + "\n" + path + "\n" + timestamp + "\n" + nonce
                // The signature is checked before the nonce is recorded, so a request with a bad
                // signature does not use up its nonce.
                if (!Signatures.verify(device.pubKey, canonical, signature)) {
                    return AuthResults.BAD_SIGNATURE
                }
                val nonces = nonceCache
                val seenAt = System.currentTimeMillis()
                val seen = nonces.seen
                if (!nonce.isBlank()) {
                    if (seen.size > 20000) {
                        val iterator = seen.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            val value = entry.value
                            // Entries older than 600000 ms (10 minutes) can be dropped without
                            // re-admitting a replay. An accepted request had a timestamp at most 5
                            // minutes after seenAt, and that timestamp stops passing the window 5
                            // minutes later, so 10 minutes after seenAt at the latest.
                            if (seenAt - (value as Number).toLong() > 600000L) {
                                iterator.remove()
                            }
                        }
                        // If pruning leaves more than 20000 entries, the whole cache is emptied
                        // rather than left to grow.
                        if (seen.size > 20000) {
                            AppLog.warn(
                                "DeviceAuth",
                                "nonce \u7f13\u5b58\u8d85\u9650\uff08" + seen.size + "\uff09\uff0c\u6574\u4f53\u6e05\u7a7a",
                            )
                            seen.clear()
                        }
                    }
                    // Only the first use of a nonce reaches Authorized. Any later request carrying
                    // the same nonce falls through to REPLAYED_NONCE while the entry is held.
                    if (seen.putIfAbsent(nonce, seenAt) == null) {
                        val devices = registry
                        val deviceId = device.fingerprint
                        val usedAt = System.currentTimeMillis()
                        run update@{
                            var persist = false
                            synchronized(devices.lock) {
                                val index = devices.devices.indexOfFirst { it.fingerprint == deviceId }
                                // The device may have left the registry since the lookup above.
                                // The timestamp update is then skipped, but the request is still
                                // authorized.
                                if (index < 0) {
                                    return@update
                                }
                                // The list is replaced rather than edited in place, so any
                                // reference to the previous list keeps seeing a complete list.
                                val updated = ArrayList(devices.devices)
                                updated[index] = updated[index].copy(lastSeen = usedAt)
                                devices.devices = updated
                                // persist at most every 30 seconds
                                if (usedAt - devices.lastFlush >= 30000L) {
                                    devices.lastFlush = usedAt
                                    persist = true
                                }
                            }
                            // The persist task is queued outside the lock, and only when the
                            // 30-second throttle above chose this call.
                            if (persist && !devices.closed) {
                                try {
                                    devices.executor.execute(RegistryTask(devices, 3))
                                } catch (e: Throwable) {
                                    // persisting is best effort
                                }
                            }
                        }
                        return Authorized(device)
                    }
                }
                return AuthResults.REPLAYED_NONCE
            }
            return AuthResults.STALE_TIMESTAMP
        }
        return AuthResults.MISSING_SIGNATURE_FIELDS
    }

    /** Loopback, private (site-local), link-local and IPv6 unique-local addresses count as the local subnet. */
    fun isLocalSubnet(remoteAddr: String): Boolean {
        val address = runCatching { InetAddress.getByName(remoteAddr.trim().removePrefix("[").removeSuffix("]")) }.getOrNull() ?: return false
        return address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress ||
            (address is Inet6Address && (address.address[0].toInt() and 0xfe) == 0xfc)
    }

    /** At most 20 challenges per client a minute; a refused request is not counted. */
    fun isRateLimited(remoteAddr: String, limiter: MutableMap<String, MutableList<Long>>): Boolean {
        val now = System.currentTimeMillis()
        val times = limiter.getOrPut(remoteAddr) { mutableListOf() }
        synchronized(times) {
            times.removeAll { now - it > 60_000L }
            if (times.size >= 20) return true
            times.add(now)
            return false
        }
    }

    /** After an unpair from [remoteAddr], that client may ask for a challenge at once. */
    fun recordUnpair(remoteAddr: String) {
        limiter.remove(remoteAddr)
    }

    /** The fingerprints of the paired devices. */
    fun pairedDevices(): List<String> = registry.devices.map { it.fingerprint }

    /** No pairing password of the user's own is set yet. */
    fun hasDefaultPassword(): Boolean = !service.hasPassword()

    fun isPairingEnabled(): Boolean = prefs.getBoolean("pairing_enabled", true)

    /** 0 means no limit. */
    fun pairingMaxDevices(): Int = prefs.getInt("pairing_max_devices", 0)

    fun isApprovalRequired(): Boolean = approvalStore.config.isEnabled()

    /**
     * POST /api/pairing/unpair: unpairs every device when the pairing password matches. The caller is
     * a paired device, so with no password set it needs none, as for the other /api password checks.
     */
    fun revokeAll(password: String?, ip: String): PairResult = when (service.checkPassword(password, ip)) {
        PasswordAccepted, PasswordNotSet -> {
            AppLog.info("Pairing", "unpaired ${registry.clear()} devices ip=$ip")
            PairSuccess
        }
        PasswordMissing -> MissingPassword
        PasswordRejected -> InvalidPassword
        PasswordLockedOut -> PasswordLocked
    }

    /** The current pairing code: six digits, made on first use and replaced after each pairing. */
    fun pairingCode(): String {
        synchronized(prefs) {
            val code = prefs.getString("pairing_code", null)
            if (!code.isNullOrBlank()) return code
            val fresh = (approvalStore.random.nextInt(900000) + 100000).toString()
            prefs.edit().putString("pairing_code", fresh).apply()
            return fresh
        }
    }

    /** GET /pairing/info: what a client needs to know before pairing. */
    suspend fun handleStatus(call: ApplicationCall) {
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "paired" to registry.devices.isNotEmpty(),
            "paired_count" to registry.devices.size,
            "pairing_enabled" to prefs.getBoolean("pairing_enabled", true),
            "pairing_max_devices" to prefs.getInt("pairing_max_devices", 0),
            "pairing_approval_required" to approvalStore.config.isEnabled(),
            "has_password" to service.hasPassword(),
        )))
    }

    /**
     * POST /pairing/confirm: the device signs a fresh challenge with its key; with approval required
     * it needs an approved request (sid and its code), otherwise the pairing code or the pairing
     * password. Answers the token the device sends as "Authorization: Bearer".
     */
    suspend fun handleConfirm(call: ApplicationCall) {
        val ip = call.request.local.remoteAddress
        if (!prefs.getBoolean("pairing_enabled", true)) {
            call.respondWithError(HttpStatusCode.Forbidden, "PAIRING_DISABLED", "配对已关闭")
            return
        }
        val body = runCatching { RequestHelpers.json.decodeFromString(ConfirmBodySerializer, call.receiveText()) as PairingRoutes.ConfirmBody }.getOrNull()
        if (body == null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid request body")
            return
        }
        // A challenge is good for one attempt only.
        val issuedAt = if (body.challenge.isBlank()) null else approvalStore.challenges.remove(body.challenge)
        if (issuedAt == null || System.currentTimeMillis() - issuedAt > 120_000L) {
            call.respondWithError(HttpStatusCode.BadRequest, "INVALID_CHALLENGE", "配对挑战无效或已过期")
            return
        }
        val fingerprint = Signatures.fingerprint(body.devicePubkey)
        if (fingerprint == null || body.devicePubkey.isBlank() || !Signatures.verify(body.devicePubkey, body.challenge, body.signature)) {
            call.respondWithError(HttpStatusCode.Unauthorized, "INVALID_SIGNATURE", "设备签名无效")
            return
        }
        if (service.blacklist?.isBlocked(fingerprint, body.deviceHwid) == true) {
            approvalStore.onBlocked?.invoke(BlockedRequest(fingerprint, ip, ""))
            call.respondWithError(HttpStatusCode.Forbidden, "DEVICE_BLOCKED", "设备已被拉黑")
            return
        }
        if (approvalStore.config.isEnabled()) {
            val approvals = approvalStore.registry
            approvals?.prune()
            val request = body.sid?.let { approvals?.pending?.get(it) }
            if (request == null || !request.approved || request.fingerprint != fingerprint || request.code != body.approvalCode) {
                call.respondWithError(HttpStatusCode.Forbidden, "APPROVAL_REQUIRED", "需要已配对设备批准")
                return
            }
            approvals?.pending?.remove(request.sid)
        } else if (body.pairingCode.isBlank() || body.pairingCode != pairingCode()) {
            when (service.checkPassword(body.password, ip)) {
                PasswordAccepted -> Unit
                PasswordLockedOut -> {
                    call.respondWithError(HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later")
                    return
                }
                else -> {
                    AppLog.warn("Pairing", "pairing refused: wrong pairing code ip=$ip")
                    call.respondWithError(HttpStatusCode.Unauthorized, "INVALID_PAIRING_CODE", "配对码错误")
                    return
                }
            }
        }
        val existing = registry.find(fingerprint)
        val max = prefs.getInt("pairing_max_devices", 0)
        if (existing == null && max > 0 && registry.devices.size >= max) {
            call.respondWithError(HttpStatusCode.Conflict, "MAX_DEVICES", "已达到最大配对设备数")
            return
        }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { approvalStore.random.nextBytes(it) })
        val now = System.currentTimeMillis()
        val record = DeviceRecord(
            fingerprint = fingerprint,
            deviceName = body.deviceName?.trim().orEmpty().ifEmpty { existing?.deviceName.orEmpty() },
            lastSeen = now,
            createdAt = existing?.createdAt ?: now,
            hwId = body.deviceHwid?.trim().orEmpty(),
            pubKey = body.devicePubkey.trim(),
            tokenHash = Signatures.sha256Hex(token.toByteArray(Charsets.UTF_8)),
        )
        registry.put(record)
        // The code was used up: the next pairing gets a new one.
        prefs.edit().putLong("paired_at", now).remove("pairing_code").apply()
        AppLog.info("Pairing", "device paired: ${fingerprint.take(8)} ip=$ip")
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "token" to token, "fingerprint" to fingerprint, "device_name" to record.deviceName)))
    }

    /** POST /pairing/unpair: with the pairing password, unpairs every device. */
    suspend fun handleRevoke(call: ApplicationCall) {
        val ip = call.request.local.remoteAddress
        val body = runCatching { RequestHelpers.json.decodeFromString(UnpairBodySerializer, call.receiveText().ifBlank { "{}" }) as PairingRoutes.UnpairBody }.getOrNull()
        when (service.checkPassword(body?.password, ip)) {
            PasswordAccepted -> {
                val count = registry.clear()
                recordUnpair(ip)
                AppLog.info("Pairing", "unpaired $count devices ip=$ip")
                call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "Devices unpaired, re-entered pairing mode")))
            }
            PasswordMissing -> call.respondWithError(HttpStatusCode.Unauthorized, "MISSING_PASSWORD", "请输入配对密码")
            PasswordRejected -> call.respondWithError(HttpStatusCode.Unauthorized, "INVALID_PASSWORD", "配对密码错误")
            PasswordLockedOut -> call.respondWithError(HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later")
            PasswordNotSet -> call.respondWithError(HttpStatusCode.Conflict, "PASSWORD_NOT_SET", "未设置配对密码")
        }
    }

    /** POST /pairing/change-password. */
    suspend fun handleChangePassword(call: ApplicationCall) {
        val ip = call.request.local.remoteAddress
        val body = runCatching { RequestHelpers.json.decodeFromString(ChangePasswordBodySerializer, call.receiveText()) as PairingRoutes.ChangePasswordBody }.getOrNull()
        if (body == null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid request body")
            return
        }
        when (service.changePassword(body.oldPassword, body.newPassword, ip, body.goformIp, body.goformPort, body.goformPassword)) {
            PasswordChanged -> call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            WrongPassword -> call.respondWithError(HttpStatusCode.Unauthorized, "INVALID_PASSWORD", "配对密码错误")
            TooManyAttempts -> call.respondWithError(HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later")
            InvalidNewPassword -> call.respondWithError(HttpStatusCode.BadRequest, "INVALID_NEW_PASSWORD", "新密码长度需为 4-64 位")
        }
    }
}
