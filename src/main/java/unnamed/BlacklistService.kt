package unnamed

import android.content.SharedPreferences
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** One blacklist entry as DeviceBlacklist stores it (BlockedDevice.java is another class: a Blocked(device) result). */
data class BlacklistEntry(
    val fingerprint: String,
    val hwId: String,
    val name: String,
    val reason: String,
    val blockedAt: Long,
    val blockedBy: String,
)

sealed class PasswordCheck
object PasswordAccepted : PasswordCheck()
object PasswordMissing : PasswordCheck()
object PasswordRejected : PasswordCheck()
object PasswordLockedOut : PasswordCheck()
object PasswordNotSet : PasswordCheck()

sealed class PasswordChangeResult
object PasswordChanged : PasswordChangeResult()
object WrongPassword : PasswordChangeResult()
object TooManyAttempts : PasswordChangeResult()
object InvalidNewPassword : PasswordChangeResult()

sealed class BlacklistResult
class SuccessResult(val count: Int = 0) : BlacklistResult()
object AlreadyBlockedResult : BlacklistResult()
object BlacklistFullResult : BlacklistResult()
object FingerprintRequiredResult : BlacklistResult()
object DeviceNotFoundResult : BlacklistResult()
object NotSupportedResult : BlacklistResult()
object SelfBlockResult : BlacklistResult()
object PasswordRequiredResult : BlacklistResult()
object InvalidPasswordResult : BlacklistResult()
object PasswordLockedResult : BlacklistResult()

/**
 * The pairing password (PBKDF2 hash and salt in [prefs]), its per-client lockout, and the blacklist
 * actions that the password guards. [blacklist] is null where the blacklist is not available.
 */
class BlacklistService(
    private val prefs: SharedPreferences,
    val registry: DeviceRegistry,
    val blacklist: DeviceBlacklist?,
) {
    /** Failed password attempts per client, newest last. */
    private val failures = ConcurrentHashMap<String, MutableList<Long>>()

    fun hasPassword(): Boolean = !prefs.getString(PASSWORD_HASH, null).isNullOrBlank()

    fun setPassword(password: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        prefs.edit()
            .putString(PASSWORD_SALT, salt.joinToString("", transform = HexByteFormatter(2)))
            .putString(PASSWORD_HASH, deriveKey(salt, password))
            .apply()
    }

    /**
     * Checks [password] for [client] (its address). Five failures within 15 minutes lock the client
     * out until the oldest of them is 15 minutes old; a success forgets its failures.
     */
    fun checkPassword(password: String?, client: String): PasswordCheck {
        val hash = prefs.getString(PASSWORD_HASH, null)
        if (hash.isNullOrBlank()) return PasswordNotSet
        val attempts = failures.getOrPut(client) { mutableListOf() }
        synchronized(attempts) {
            val now = System.currentTimeMillis()
            attempts.removeAll { now - it > LOCK_WINDOW_MS }
            if (attempts.size >= MAX_FAILURES) return PasswordLockedOut
            if (password.isNullOrEmpty()) return PasswordMissing
            val salt = prefs.getString(PASSWORD_SALT, "").orEmpty().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            if (deriveKey(salt, password) == hash) {
                attempts.clear()
                return PasswordAccepted
            }
            attempts.add(now)
            AppLog.warn("Pairing", "pairing password rejected for $client (${attempts.size}/$MAX_FAILURES)")
            return PasswordRejected
        }
    }

    /**
     * Replaces the pairing password. With none set yet, the new one is simply set. [revokeDevices]
     * unpairs every device afterwards. The goform settings are not handled here.
     */
    fun changePassword(
        oldPassword: String?,
        newPassword: String?,
        client: String,
        goformIp: String? = null,
        goformPort: Int? = null,
        goformPassword: String? = null,
        revokeDevices: Boolean = false,
    ): PasswordChangeResult {
        if (newPassword == null || newPassword.length < 4 || newPassword.length > 64) return InvalidNewPassword
        when (checkPassword(oldPassword, client)) {
            PasswordAccepted, PasswordNotSet -> Unit
            PasswordLockedOut -> return TooManyAttempts
            PasswordMissing, PasswordRejected -> return WrongPassword
        }
        setPassword(newPassword)
        if (revokeDevices) registry.clear()
        AppLog.info("Pairing", "pairing password changed by $client" + if (revokeDevices) ", devices revoked" else "")
        return PasswordChanged
    }

    /** Delay before a blacklist request: 200 ms for each recent failed password attempt, at most 1 s. */
    fun requestDelayMs(): Long {
        val now = System.currentTimeMillis()
        val recent = failures.values.sumOf { list -> synchronized(list) { list.count { now - it <= LOCK_WINDOW_MS } } }
        return 200L * recent.coerceAtMost(MAX_FAILURES)
    }

    private fun passwordFailure(password: String?, client: String): BlacklistResult? = when (checkPassword(password, client)) {
        PasswordAccepted, PasswordNotSet -> null
        PasswordMissing -> PasswordRequiredResult
        PasswordRejected -> InvalidPasswordResult
        PasswordLockedOut -> PasswordLockedResult
    }

    /**
     * Blocks [fingerprint] and unpairs it. Name and hardware id fall back to those of the paired
     * device; [host] is the device making the request, which cannot block itself.
     */
    suspend fun block(
        fingerprint: String,
        label: String?,
        kindHint: String?,
        password: String?,
        note: String?,
        socketRemoteAddress: String,
        host: DeviceRecord?,
    ): BlacklistResult {
        val list = blacklist ?: return NotSupportedResult
        passwordFailure(password, socketRemoteAddress)?.let { return it }
        val fp = fingerprint.trim()
        if (fp.isEmpty()) return FingerprintRequiredResult
        if (host?.fingerprint == fp) return SelfBlockResult
        val paired = registry.find(fp)
        val entry = BlacklistEntry(
            fingerprint = fp,
            hwId = kindHint?.trim().orEmpty().ifEmpty { paired?.hwId.orEmpty() },
            name = label?.trim().orEmpty().ifEmpty { paired?.deviceName.orEmpty() },
            reason = note?.trim().orEmpty(),
            blockedAt = System.currentTimeMillis(),
            blockedBy = host?.fingerprint ?: socketRemoteAddress,
        )
        val added = try {
            list.upsert(entry)
        } catch (e: IllegalStateException) {
            return BlacklistFullResult
        }
        registry.remove(fp)
        return if (added) SuccessResult() else AlreadyBlockedResult
    }

    /** Empties the blacklist; the result carries how many entries went. */
    suspend fun remove(password: String?, socketRemoteAddress: String): BlacklistResult {
        val list = blacklist ?: return NotSupportedResult
        passwordFailure(password, socketRemoteAddress)?.let { return it }
        return SuccessResult(list.clear())
    }

    suspend fun unblock(paramFingerprint: String, password: String?, socketRemoteAddress: String): BlacklistResult {
        val list = blacklist ?: return NotSupportedResult
        passwordFailure(password, socketRemoteAddress)?.let { return it }
        val fp = paramFingerprint.trim()
        if (fp.isEmpty()) return FingerprintRequiredResult
        return if (list.unblock(fp)) SuccessResult() else DeviceNotFoundResult
    }

    fun deriveKey(salt: ByteArray, password: String): String {
        // Uses PBKDF2 with HMAC-SHA256, 120000 iterations and a 256-bit output. That gives 32
        // bytes, returned as 64 lowercase hex characters.
        val spec = PBEKeySpec(password.toCharArray(), salt, 120000, 256)
        try {
            val encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            return encoded.joinToString("") { "%02x".format(it) }
        } finally {
            // The password chars held by the spec are cleared even when key generation throws.
            spec.clearPassword()
        }
    }

    private companion object {
        const val PASSWORD_HASH = "pairing_password_hash"
        const val PASSWORD_SALT = "pairing_password_salt"
        const val MAX_FAILURES = 5
        const val LOCK_WINDOW_MS = 15 * 60 * 1000L
    }
}
