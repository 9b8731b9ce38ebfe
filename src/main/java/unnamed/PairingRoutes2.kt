/*
 * Ktor handlers for a device blacklist: block one device, list entries, unblock one device, or
 * clear them all. Each handler that changes the list reads the socket's remote address, waits the
 * delay the service sets, and parses the body leniently. It then calls one BlacklistService method
 * and turns the result type into either a JSON success body or an error made of an HTTP status, a
 * code string and a message. Password failures are logged with the caller's address. Listing is
 * handed to BlockedDeviceRoute.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import kotlinx.coroutines.delay

/**
 * Holds only the service, so each handler gets all of its state from the service and the current
 * call.
 */
class PairingRoutes2(val service: BlacklistService) {
    /**
     * Builds a new BlockedDeviceRoute on every call and passes this instance to it.
     */
    suspend fun list(call: ApplicationCall) = BlockedDeviceRoute(this).list(call)

    /**
     * Adds the device described by the request body to the blacklist.
     */
    suspend fun add(
        call: ApplicationCall,
    ) {
        // The address of the socket peer, which is not taken from any forwarding header; it goes
        // both to the service and into the warning logs below.
        val ip = call.request.local.remoteAddress
        // The wait comes before body parsing, so every request, malformed or not, pays it whenever
        // the delay is above zero.
        awaitRequestDelay()
        // Any exception while reading the body becomes null, so a malformed body reaches the
        // service with every field null instead of failing here.
        val request = try {
            call.receiveNullable<BlockRequest>()
        } catch (_: Exception) {
            null
        }
        // A missing request or fingerprint is passed on as an empty string, never null; the
        // service decides whether that is FingerprintRequiredResult.
        val fingerprint = request?.fingerprint.orEmpty()
        // AlreadyBlockedResult still answers success true, adding already true, so blocking the
        // same device twice looks successful to the client.
        when (
            val r = service.block(
                fingerprint = fingerprint,
                label = request?.name,
                kindHint = request?.hwId,
                password = request?.password,
                note = request?.reason,
                socketRemoteAddress = ip,
                host = call.attributes.getOrNull(hostAttributeKey),
            )
        ) {
            is SuccessResult -> call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            is AlreadyBlockedResult -> call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "already" to true)))
            is BlacklistFullResult -> {
                // Answers 409 Conflict when the list has no room; the message asks the user to
                // remove a few entries first.
                call.respondWithError(
                    HttpStatusCode.Conflict,
                    "BLACKLIST_FULL",
                    "黑名单已满，请先解除几条",
                )
            }
            is FingerprintRequiredResult -> {
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "fingerprint required",
                )
            }
            is DeviceNotFoundResult -> {
                call.respondWithError(
                    HttpStatusCode.NotFound,
                    "DEVICE_NOT_FOUND",
                    "Device not in blacklist",
                )
            }
            is NotSupportedResult -> {
                call.respondWithError(
                    HttpStatusCode.NotImplemented,
                    "NOT_SUPPORTED",
                    "本设备端未启用黑名单功能",
                )
            }
            is SelfBlockResult -> {
                // Blocking the local device is refused with 400, because the message says no
                // device could then lift the block; it points the user to removing the device
                // instead.
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "不能拉黑本机：拉黑后没有设备能解除，请改用「移除设备」",
                )
            }
            is PasswordRequiredResult -> {
                // Only the missing-password and wrong-password cases are logged, and both answer
                // 401 with different codes.
                AppLog.warn("Pairing", "Password required (pairing/blacklist block) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "MISSING_PASSWORD",
                    "请输入配对密码",
                )
            }
            is InvalidPasswordResult -> {
                AppLog.warn("Pairing", "Invalid device password (pairing/blacklist block) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "INVALID_PASSWORD",
                    "配对密码错误",
                )
            }
            is PasswordLockedResult -> {
                // A password lockout answers 429 and asks the client to retry later.
                call.respondWithError(
                    HttpStatusCode.TooManyRequests,
                    "PASSWORD_LOCKED",
                    "Too many failed password attempts, retry later",
                )
            }
        }
    }

    /**
     * Removes every blacklist entry, once the password in the request body is accepted.
     */
    suspend fun clear(
        call: ApplicationCall,
    ) {
        val ip = call.request.local.remoteAddress
        awaitRequestDelay()
        val request = try {
            // The body is read as FingerprintRequest, but only its password is used; on success
            // the response reports the count the service returned under "removed".
            call.receiveNullable<FingerprintRequest>()
        } catch (_: Exception) {
            null
        }
        // The body carries only the password; every entry is removed.
        when (val r = service.remove(request?.password, ip)) {
            is SuccessResult -> call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "removed" to r.count)))
            is NotSupportedResult -> {
                call.respondWithError(
                    HttpStatusCode.NotImplemented,
                    "NOT_SUPPORTED",
                    "本设备端未启用黑名单功能",
                )
            }
            is PasswordRequiredResult -> {
                AppLog.warn("Pairing", "Password required (pairing/blacklist clear) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "MISSING_PASSWORD",
                    "请输入配对密码",
                )
            }
            is InvalidPasswordResult -> {
                AppLog.warn("Pairing", "Invalid device password (pairing/blacklist clear) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "INVALID_PASSWORD",
                    "配对密码错误",
                )
            }
            is PasswordLockedResult -> {
                // Lockout answers 429; any result type not matched above falls through to a 400
                // "unexpected state".
                call.respondWithError(
                    HttpStatusCode.TooManyRequests,
                    "PASSWORD_LOCKED",
                    "Too many failed password attempts, retry later",
                )
            }
            else -> call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unexpected state")
        }
    }

    /**
     * Removes a device from the blacklist by the fingerprint in the path.
     */
    suspend fun remove(
        call: ApplicationCall,
    ) {
        val ip = call.request.local.remoteAddress
        awaitRequestDelay()
        val request = try {
            // The body is read only to get the password; the fingerprint comes from the path.
            call.receiveNullable<FingerprintRequest>()
        } catch (_: Exception) {
            null
        }
        // The path parameter can hold several segments, which are joined with "/", so the segments
        // ab and cd give "ab/cd"; if the parameter is missing, the result is an empty string.
        val fingerprint = call.parameters.getAll("fingerprint")?.joinToString("/").orEmpty()
        // The fingerprint comes from the path; the body carries only the password.
        when (
            val r = service.unblock(
                paramFingerprint = fingerprint,
                password = request?.password,
                socketRemoteAddress = ip,
            )
        ) {
            is SuccessResult -> call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            is DeviceNotFoundResult -> {
                call.respondWithError(
                    HttpStatusCode.NotFound,
                    "DEVICE_NOT_FOUND",
                    "Device not in blacklist",
                )
            }
            is FingerprintRequiredResult -> {
                // An empty fingerprint from the path is rejected here with 400 once the service
                // returns FingerprintRequiredResult.
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "fingerprint required",
                )
            }
            is NotSupportedResult -> {
                call.respondWithError(
                    HttpStatusCode.NotImplemented,
                    "NOT_SUPPORTED",
                    "本设备端未启用黑名单功能",
                )
            }
            is PasswordRequiredResult -> {
                AppLog.warn("Pairing", "Password required (pairing/blacklist unblock) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "MISSING_PASSWORD",
                    "请输入配对密码",
                )
            }
            is InvalidPasswordResult -> {
                AppLog.warn("Pairing", "Invalid device password (pairing/blacklist unblock) ip=$ip")
                call.respondWithError(
                    HttpStatusCode.Unauthorized,
                    "INVALID_PASSWORD",
                    "配对密码错误",
                )
            }
            is PasswordLockedResult -> {
                call.respondWithError(
                    HttpStatusCode.TooManyRequests,
                    "PASSWORD_LOCKED",
                    "Too many failed password attempts, retry later",
                )
            }
            else -> call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unexpected state")
        }
    }

    /**
     * Waits the delay configured by the service before a request is handled.
     */
    suspend fun awaitRequestDelay() {
        // The value is asked of the service on every request, so a change to it takes effect on
        // the next call.
        val delayMs = service.requestDelayMs()
        // Zero or a negative value skips the wait entirely.
        if (delayMs > 0) {
            // Suspends only this coroutine, not the thread, so other requests keep being served
            // during the wait.
            delay(delayMs)
        }
    }

}
