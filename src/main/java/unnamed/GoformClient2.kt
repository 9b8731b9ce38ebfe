package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** What the modem answered to one goform set. */
sealed interface GoformResponse

/** The device answered with a body, whatever its result. */
sealed class GoformReply(val body: String) : GoformResponse

/** The device answered with a success result. */
class GoformSuccess(body: String) : GoformReply(body)

/** The device answered, but not with a success result. */
class GoformFailure(body: String) : GoformReply(body)

/** The device answered a failure and no longer knows the session. */
object GoformSessionLost : GoformResponse

/** The device gave no usable answer, or the login failed. */
class GoformError(val reason: String) : GoformResponse

data class GoformSendResult(val result: GoformResponse, val attempt: Int)

enum class GoLoginAction { USE_CACHED, VALIDATE, LOGIN }

/**
 * The modem's goform HTTP API and its login session: queries by command lists
 * (GET /goform/goform_get_cmd_process), sets by goformId (POST /goform/goform_set_cmd_process)
 * and the login with the stored password, reached at the settings goform_ip and goform_port.
 */
class GoformClient2(private val config: AppConfig) {
    private val loginLock = Mutex()

    @Volatile private var cookie: String? = null
    @Volatile private var lastLoginTime = 0L
    @Volatile private var failures = 0
    @Volatile private var backoffUntil = 0L

    private val baseUrl get() = "http://${config.ip}:${config.goformPort}"

    /** One GET of the command list; null when the device gives no JSON object. */
    suspend fun request(cmds: List<String>): JsonObject? {
        val query = buildString {
            append("isTest=false&cmd=").append(URLEncoder.encode(cmds.joinToString(","), CHARSET.name()))
            if (cmds.size > 1) append("&multi_data=1")
            append("&_=").append(System.currentTimeMillis())
        }
        val body = exchange("GET", "/goform/goform_get_cmd_process?$query", null) ?: return null
        return runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
    }

    /** A query: a fresh enough answer from [GoformCache], else the device's, asked under a query permit. */
    suspend fun query(cmds: List<String>): JsonObject? {
        GoformCache.lookup(cmds)?.let { return it }
        val since = GoformCache.generation
        return GoformCache.queryPermits.withPermit { queryDevice(cmds) }?.also { GoformCache.store(cmds, it, since) }
    }

    /** A query that re-logs in once when an all-empty answer comes from a lost session. */
    private suspend fun queryDevice(cmds: List<String>): JsonObject? {
        if (!ensureSession(false)) return null
        val first = request(cmds) ?: return null
        if (first.values.any { (it as? JsonPrimitive)?.contentOrNull != "" } || sessionValid()) return first
        log("[goform_get] session lost, re-login and retry")
        cookie = null
        if (!ensureSession(true)) return null
        return request(cmds)
    }

    /** One set under a set permit; it drops the cached query answers. */
    suspend fun sendForm(params: Map<*, *>): GoformResponse = GoformCache.setPermits.withPermit {
        GoformCache.clear()
        post(params).also { GoformCache.clear() }
    }

    /** One POST of a set, signed with AD; a failure answer is checked against the session. */
    private suspend fun post(params: Map<*, *>): GoformResponse {
        val goformId = params["goformId"]?.toString() ?: return GoformError("goformId missing")
        val form = LinkedHashMap<String, String>()
        form["isTest"] = "false"
        form["goformId"] = goformId
        if (goformId != "LOGIN") form["AD"] = signature() ?: return GoformError("device unreachable")
        for ((k, v) in params) if (k != "goformId") form[k.toString()] = v?.toString() ?: ""
        val body = exchange("POST", "/goform/goform_set_cmd_process", encode(form))
            ?: return GoformError("device unreachable")
        if (isSuccessResult(body)) return GoformSuccess(body)
        return if (goformId != "LOGIN" && !sessionValid()) GoformSessionLost else GoformFailure(body)
    }

    /** Drops the session and logs in again. */
    suspend fun refresh(): Boolean {
        cookie = null
        return ensureSession(true)
    }

    /** Logs in when [chooseLoginAction] says so; false while backing off or when the login fails. */
    suspend fun ensureSession(isRetry: Boolean): Boolean = loginLock.withLock {
        val now = System.currentTimeMillis()
        when (chooseLoginAction(now - lastLoginTime, cookie != null, isRetry)) {
            GoLoginAction.USE_CACHED -> return@withLock true
            GoLoginAction.VALIDATE -> if (sessionValid()) {
                lastLoginTime = now
                return@withLock true
            }
            GoLoginAction.LOGIN -> Unit
        }
        if (isBackoffActive(backoffUntil, failures, now)) {
            log("[goform_login] backing off after $failures failure(s)")
            return@withLock false
        }
        cookie = null
        val ok = login()
        if (ok) {
            failures = 0
            lastLoginTime = System.currentTimeMillis()
        } else {
            failures += 1
            backoffUntil = System.currentTimeMillis()
        }
        ok
    }

    private suspend fun login(): Boolean {
        val ld = request(listOf("LD"))?.get("LD")?.jsonPrimitive?.contentOrNull ?: return false
        val hash = sha256(sha256(config.password).uppercase() + ld).uppercase()
        val res = sendForm(mapOf("goformId" to "LOGIN", "password" to hash))
        val result = (res as? GoformSuccess)?.body ?: (res as? GoformFailure)?.body
        val ok = result != null && resultOf(result) == "0" && cookie != null
        log(if (ok) "[goform_login] logged in" else "[goform_login] login failed: ${result?.take(200)}")
        return ok
    }

    private suspend fun sessionValid(): Boolean =
        request(listOf("loginfo"))?.get("loginfo")?.jsonPrimitive?.contentOrNull == "ok"

    /** AD = md5(md5(wa_inner_version + cr_version) + RD). */
    private suspend fun signature(): String? {
        val version = request(listOf("wa_inner_version", "cr_version")) ?: return null
        val rd = request(listOf("RD"))?.get("RD")?.jsonPrimitive?.contentOrNull ?: return null
        val inner = version["wa_inner_version"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val cr = version["cr_version"]?.jsonPrimitive?.contentOrNull.orEmpty()
        return md5(md5(inner + cr) + rd)
    }

    private suspend fun exchange(method: String, path: String, form: String?): String? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            conn.requestMethod = method
            conn.setRequestProperty("Referer", "$baseUrl/index.html")
            cookie?.let { conn.setRequestProperty("Cookie", it) }
            if (form != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.outputStream.use { it.write(form.toByteArray(CHARSET)) }
            }
            val code = conn.responseCode
            conn.getHeaderField("Set-Cookie")?.let { cookie = it.substringBefore(';') }
            val bytes = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes() }
            if (code >= 400 || bytes == null) {
                log("[goform] HTTP $code for $method ${path.substringBefore('?')}")
                null
            } else decodeResponse(bytes)
        } catch (e: IOException) {
            log("[goform] $method ${path.substringBefore('?')} failed: ${e.message}")
            null
        }
    }

    private fun log(message: String) = AppLog.info("GoformClient", message)

    /**
     * Sends at most twice and reports the final result with the number of sends made, so attempt
     * ends as 1 or 2. No retry happens unless allowSessionRelogin is set.
     */
    suspend fun sendGoformWithRetry(
        goformId: String,
        allowSessionRelogin: Boolean,
        allowBusinessRetry: Boolean,
        hasCachedSession: (String) -> Boolean,
        relogin: suspend () -> Unit,
        log: (String) -> Unit,
        send: suspend () -> GoformResponse
    ): GoformSendResult {
        var attempt = 1
        var result = send()

        while (allowSessionRelogin && attempt < 2) {
            val body = (result as? GoformFailure)?.body
            // A lost session gets one direct resend. This branch does not call relogin; only the
            // business-failure branch below does.
            if (attempt < 2 && result is GoformSessionLost) {
                attempt += 1
                log("[goform_set] session lost, re-login and retry (attempt=$attempt/2)")
            } else {
                if (!allowBusinessRetry) break
                // A failure with no body counts as accepted. So a business retry happens only for
                // a GoformFailure whose body hasCachedSession rejects.
                val accepted = if (body != null) hasCachedSession(body) else true
                if (attempt >= 2 || result !is GoformFailure || accepted) break
                attempt += 1
                log(
                    "[goform_set] device returned business failure for goformId=" +
                            "$goformId, body=${body?.take(200)}; re-login and retry " +
                            "once (attempt=$attempt/2)"
                )
                relogin()
            }
            result = send()
        }

        return GoformSendResult(result, attempt)
    }

    companion object {
        @JvmField val CHARSET: Charset = Charsets.UTF_8

        private fun encode(form: Map<String, String>) = form.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, CHARSET.name()) + "=" + URLEncoder.encode(v, CHARSET.name())
        }

        private fun hex(bs: ByteArray) = bs.joinToString("") { "%02x".format(it) }

        private fun sha256(s: String) = hex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray(CHARSET)))

        private fun md5(s: String) = hex(MessageDigest.getInstance("MD5").digest(s.toByteArray(CHARSET)))

        /** The "result" field of a set's JSON answer, or null when there is none. */
        @JvmStatic
        fun resultOf(body: String): String? =
            runCatching { Json.parseToJsonElement(body).jsonObject["result"]?.jsonPrimitive?.contentOrNull }.getOrNull()

        /** A set succeeded when the device answers result "success" (or "0", as the login does). */
        @JvmStatic
        fun isSuccessResult(body: String): Boolean = resultOf(body).let { it == "success" || it == "0" }

        @JvmStatic
        fun decodeResponse(bs: ByteArray): String {
            // Bytes are signed, so any value below zero means a byte of 0x80 or above, which is
            // outside ASCII.
            val hasNonAscii = bs.any { it < 0 }

            if (hasNonAscii) {
                val utf8String = String(bs, Charsets.UTF_8)
                val utf8Bytes = utf8String.toByteArray(Charsets.UTF_8)
                // Invalid UTF-8 decodes to replacement characters, so re-encoding will not give
                // back the same bytes. That mismatch is what sends the data to GBK.
                if (!Arrays.equals(bs, utf8Bytes)) {
                    // Non-UTF-8 bytes detected, try GBK as fallback
                    AppLog.warn("GoformCodec", "Non-UTF-8 response detected, falling back to GBK")
                    return try {
                        String(bs, Charset.forName("GBK"))
                    } catch (e: Exception) {
                        // If GBK is not available, the UTF-8 text with replacement characters is
                        // returned.
                        utf8String
                    }
                }
                return utf8String
            }

            return String(bs, Charsets.US_ASCII)
        }

        @JvmStatic
        fun chooseLoginAction(
            age: Long, hasToken: Boolean, isRetry: Boolean
        ): GoLoginAction = when {
            // Without a token the only option is a full login. Example: an age of 70 s on a first
            // try is past the 60 s cache window, so it gives VALIDATE. An age of 95 s gives LOGIN.
            !hasToken -> GoLoginAction.LOGIN
            // A retry never reuses the cached session blindly. It is at best validated, while age
            // stays under 90 s.
            !isRetry && age < 60_000L -> GoLoginAction.USE_CACHED
            age < 90_000L -> GoLoginAction.VALIDATE
            else -> GoLoginAction.LOGIN
        }

        @JvmStatic
        fun isBackoffActive(
            backoffUntil: Long,
            failures: Int,
            now: Long
        ): Boolean {
            // A zero or negative failure count, or an unset backoffUntil of zero or less, means no
            // backoff at all.
            if (failures <= 0) return false
            if (backoffUntil <= 0L) return false
            // The window is measured from backoffUntil, not up to it. A now earlier than
            // backoffUntil gives a negative elapsed, which always counts as active.
            val elapsed = now - backoffUntil
            // The shift is capped at 6 so the doubling cannot overflow. 1500 times 64 is already
            // far above the 10 s cap.
            val shift = if (failures > 6) 6 else failures
            // Examples: 1 failure gives 3000 ms, 2 failures give 6000 ms, and 3 failures give
            // 12000 ms, which the next line caps to 10000 ms. From 3 failures on, the window is
            // always 10 s.
            val backoffMs = 1500L * (1L shl shift)
            val capped = if (backoffMs > 10_000L) 10_000L else backoffMs
            return elapsed < capped
        }
    }
}
