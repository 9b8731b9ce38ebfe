/*
 * Starts a loopback Netty server with the open /pairing routes and an /api subtree whose calls all
 * pass guard.verify first, then drives whole flows with real EC key pairs. A device fetches a
 * challenge, signs it and confirms it with the pairing code, receiving a token and a fingerprint.
 * Later /api calls carry that token plus a timestamp, a nonce and a signature over method, path,
 * timestamp and nonce. The tests cover replay, stale timestamps, the wrong key, challenge reuse,
 * blocking, password lockout and owner approval. All components share one SharedPreferences file
 * and one registry directory.
 */
package unnamed

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pairing routes and the /api guard on a real Netty server, wired as RouteRegistrar2 wires them. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A dedicated prefs file, opened with mode 0 (MODE_PRIVATE). The service, the guard and the
     * approval store all read and write it.
     */
    private val prefs = context.getSharedPreferences("pairing_test", 0)
    private val dir = File(context.filesDir, "pairing")
    /**
     * The test at 305 opens a second DeviceRegistry on this directory to show that the paired
     * record was written to disk.
     */
    private val registry = DeviceRegistry(dir)
    private val service = BlacklistService(prefs, registry, DeviceBlacklist(context))
    private val guard = PairingGuard(registry, NonceCache(), service, ApprovalStore(prefs), prefs)
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var server: ApplicationEngine

    @Before
    fun start() {
        System.setProperty("io.netty.transport.noNative", "true")
        System.setProperty("io.netty.noUnsafe", "true")
        // With keep-alive off, each HttpURLConnection opens its own connection rather than reusing
        // a pooled one.
        System.setProperty("http.keepAlive", "false")
        val pairing = PairingRoutes(guard)
        val blacklist = PairingRoutes2(service)
        // The handler uses the guard's own approval store, so an approval granted through /api is
        // seen when the device confirms.
        val approvals = PairingApprovalHandler(guard.approvalStore, service)
        val devices = DeviceService(service)
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            install(ContentNegotiation) { json() }
            routing {
                route("/pairing") {
                    post("/challenge") { pairing.challenge(call) }
                    post("/confirm") { pairing.confirm(call) }
                    post("/unpair") { pairing.unpair(call) }
                    post("/request-approval") { approvals.requestApproval(call) }
                    get("/approval-status") { approvals.approvalStatus(call) }
                }
                route("/api") {
                    // guard.verify runs in the Plugins phase, before every /api route. A refused
                    // call is answered with an error code such as UNAUTHORIZED, and the route body
                    // does not run.
                    intercept(ApplicationCallPipeline.Plugins) { guard.verify(this) }
                    get("/ping") { call.respondText("pong") }
                    post("/pairing/blacklist") { blacklist.add(call) }
                    post("/pairing/approvals/{sid}/approve") { approvals.approve(call) }
                    get("/pairing/devices") { devices.list(call) }
                }
            }
        }.start(wait = false)
    }

    @After
    fun stop() {
        server.stop(0, 500)
        registry.close()
    }

    /**
     * Content-Type is set to JSON only when there is a body. As in the helper above, statuses of
     * 400 and above are read from errorStream.
     */
    private fun http(method: String, path: String, body: String? = null, headers: Map<String, String> = emptyMap()): Pair<Int, String> {
        val conn = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return conn.responseCode to stream.bufferedReader().readText()
    }

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    /**
     * The signature is ECDSA over SHA-256, DER-encoded by the JDK, then Base64-encoded.
     */
    private fun sign(keys: KeyPair, text: String): String = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(text.toByteArray()); sign() })

    /**
     * The keys are 256-bit EC. pubKey sends the X.509-encoded public key in Base64, which is also
     * what Signatures.fingerprint is given at 333.
     */
    private fun newKeys(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    private fun pubKey(keys: KeyPair) = Base64.getEncoder().encodeToString(keys.public.encoded)

    /**
     * The defaults are evaluated on each call, so each confirm fetches a new challenge unless one
     * is passed in. The extra text is spliced inside the JSON object, so it must start with a
     * comma.
     */
    private fun confirm(keys: KeyPair, code: String = guard.pairingCode(), challenge: String = field(http("POST", "/pairing/challenge").second, "challenge"), extra: String = "") =
        http("POST", "/pairing/confirm", """{"pairing_code":"$code","device_pubkey":"${pubKey(keys)}","challenge":"$challenge","signature":"${sign(keys, challenge)}","device_name":"phone"$extra}""")

    /** A request signed by [keys] the way the guard checks it. */
    private fun api(keys: KeyPair, token: String?, method: String = "GET", path: String = "/api/ping", body: String? = null,
                    ts: Long = System.currentTimeMillis(), nonce: String = UUID.randomUUID().toString()): Pair<Int, String> {
        // The signed text is method, path, timestamp and nonce joined by newlines, for example
        // "GET\n/api/ping\n<ts>\n<nonce>", so the path given here must match the requested path.
        val headers = mutableMapOf("X-Timestamp" to "$ts", "X-Nonce" to nonce, "X-Signature" to sign(keys, "$method\n$path\n$ts\n$nonce"))
        // The token is optional so that a call with no Authorization header can be tested.
        if (token != null) headers["Authorization"] = "Bearer $token"
        return http(method, path, body, headers)
    }

    @Test
    fun pairedDeviceSignsApiCallsAndReplaysOrStaleOnesAreRefused() {
        val keys = newKeys()
        val (status, body) = confirm(keys)
        // The reply body is used as the failure message, so a refused confirm shows why.
        assertEquals(body, 200, status)
        val token = field(body, "token")
        assertEquals("phone", DeviceRegistry(dir).find(field(body, "fingerprint"))!!.deviceName)

        assertEquals(200 to "pong", api(keys, token, nonce = "n1"))
        // Reusing nonce "n1" is refused with NONCE_REPLAYED even though the signature is valid.
        assertEquals("NONCE_REPLAYED", field(api(keys, token, nonce = "n1").second, "code"))
        // A timestamp 400,000 ms (6 min 40 s) old gets TIMESTAMP_EXPIRED, so the allowed window is
        // shorter than that.
        assertEquals("TIMESTAMP_EXPIRED", field(api(keys, token, ts = System.currentTimeMillis() - 400_000).second, "code"))
        // A valid token with a signature from another key gets INVALID_SIGNATURE. The guard checks
        // the signature against the key paired with the token.
        assertEquals("INVALID_SIGNATURE", field(api(newKeys(), token).second, "code"))
        val (noToken, error) = api(keys, null)
        assertEquals(401, noToken)
        assertEquals("UNAUTHORIZED", field(error, "code"))
    }

    @Test
    fun wrongPairingCodeUsesUpTheChallenge() {
        val keys = newKeys()
        val challenge = field(http("POST", "/pairing/challenge").second, "challenge")
        // A wrong code fails with INVALID_PAIRING_CODE and also uses up the challenge. Retrying
        // the same challenge with the right code then gets INVALID_CHALLENGE, and no device is
        // stored.
        assertEquals("INVALID_PAIRING_CODE", field(confirm(keys, "000000", challenge).second, "code"))
        assertEquals("INVALID_CHALLENGE", field(confirm(keys, challenge = challenge).second, "code"))
        assertTrue(registry.devices.isEmpty())
    }

    @Test
    fun blockingAPairedDeviceUnpairsItButNoDeviceBlocksItself() {
        val admin = newKeys()
        val adminToken = field(confirm(admin).second, "token")
        val other = newKeys()
        val otherReply = confirm(other).second
        val block = { fp: String -> api(admin, adminToken, "POST", "/api/pairing/blacklist", """{"fingerprint":"$fp"}""") }

        // Blocking the admin's own fingerprint gets 400, because a device may not block itself.
        assertEquals(400, block(Signatures.fingerprint(pubKey(admin))!!).first)
        assertEquals(200, block(field(otherReply, "fingerprint")).first)
        // After the block, the other device's token gets DEVICE_NOT_PAIRED. Pairing it again gets
        // DEVICE_BLOCKED, so the block outlives the unpairing.
        assertEquals("DEVICE_NOT_PAIRED", field(api(other, field(otherReply, "token")).second, "code"))
        assertEquals("DEVICE_BLOCKED", field(confirm(other).second, "code"))
    }

    @Test
    fun unpairNeedsThePasswordAndLocksOutAfterFiveFailures() {
        service.setPassword("secret1")
        field(confirm(newKeys()).second, "token")
        // /pairing/unpair is outside /api, so it needs no signed headers. Five wrong passwords
        // each get 401, and the sixth attempt gets 429 even with the right password. The one
        // device stays paired.
        repeat(5) { assertEquals(401, http("POST", "/pairing/unpair", """{"password":"wrong"}""").first) }
        assertEquals(429, http("POST", "/pairing/unpair", """{"password":"secret1"}""").first)
        assertEquals(1, registry.devices.size)
        // The lockout is kept per client: "other-client" still has its password accepted.
        assertEquals(PasswordAccepted, service.checkPassword("secret1", "other-client"))
    }

    @Test
    fun withApprovalRequiredAPairedDeviceApprovesTheNewOne() {
        val admin = newKeys()
        val adminToken = field(confirm(admin).second, "token")
        // Approval is turned on only after the admin has paired, so the admin itself needed no
        // approval.
        prefs.edit().putBoolean("pairing_approval_required", true).apply()
        val phone = newKeys()
        // The approval request for sid "s1" returns the code that the new device must then
        // present.
        val code = field(http("POST", "/pairing/request-approval", """{"sid":"s1","device_pubkey":"${pubKey(phone)}"}""").second, "code")
        // Confirming before the owner approves gets APPROVAL_REQUIRED.
        assertEquals("APPROVAL_REQUIRED", field(confirm(phone, extra = ""","sid":"s1","approval_code":"$code"""").second, "code"))
        // The admin approves through a signed /api call, after which the open status route reports
        // "approved".
        assertEquals(200, api(admin, adminToken, "POST", "/api/pairing/approvals/s1/approve").first)
        assertEquals("approved", field(http("GET", "/pairing/approval-status?sid=s1").second, "status"))
        assertEquals(200, confirm(phone, extra = ""","sid":"s1","approval_code":"$code"""").first)
        // Both the admin and the newly approved phone are listed.
        assertEquals(2, Json.parseToJsonElement(api(admin, adminToken, path = "/api/pairing/devices").second).jsonObject["devices"]!!.jsonArray.size)
    }
}
