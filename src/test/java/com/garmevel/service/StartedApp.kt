package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import unnamed.AppConfig
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URL
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Test fixture: the stand-in modem and the app as BackendService starts it, with a phone paired through
 * /pairing. [prefs] are stored before the service starts. Call [stop] in @After.
 */
class StartedApp(prefs: Map<String, Any> = emptyMap()) {
    val port = ServerSocket(0).use { it.localPort }
    val modemPort = ServerSocket(0).use { it.localPort }
    private val atPort = ServerSocket(0).use { it.localPort }
    private val modem: Process = ProcessBuilder("python3", "stubs/modem_standin.py", "$modemPort", "$atPort").inheritIO().start()
    private val service: ServiceController<BackendService>
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private var token: String? = null

    init {
        for (i in 0 until 200) if (runCatching { Socket("127.0.0.1", modemPort).close() }.isSuccess) break else Thread.sleep(100)
        AppConfig.instance = null
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).apply {
            port = this@StartedApp.port
            ip = "127.0.0.1"
            goformPort = modemPort
            password = "admin"
            val edit = this.prefs.edit().putString("pairing_code", "314159").putInt("at_port", atPort)
            prefs.forEach { (k, v) ->
                when (v) {
                    is Boolean -> edit.putBoolean(k, v)
                    is Int -> edit.putInt(k, v)
                    is Long -> edit.putLong(k, v)
                    else -> edit.putString(k, v.toString())
                }
            }
            edit.commit()
        }
        stubs.Device.install(RuntimeEnvironment.getApplication())
        service = Robolectric.buildService(BackendService::class.java).create().startCommand(0, 1)
    }

    private val sockets = ArrayList<WebSocket>()

    fun stop() {
        sockets.forEach { it.abort() }
        service.destroy()
        modem.destroy()
    }

    /** A plain HTTP call to the app, retried while the server is still starting; returns status and body. */
    fun http(method: String, path: String, body: String?, headers: Map<String, String> = emptyMap()): Pair<Int, String> {
        repeat(100) {
            try {
                val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
                c.requestMethod = method
                c.readTimeout = 120_000
                headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json")
                    c.outputStream.use { it.write(body.toByteArray()) }
                }
                val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
                return c.responseCode to (stream?.bufferedReader()?.readText() ?: "")
            } catch (e: java.net.ConnectException) {
                Thread.sleep(100)
            }
        }
        error("no answer on $port")
    }

    /** Has the stand-in modem receive an SMS (its test control), as the phone network would deliver it, once the app runs. */
    fun deliverSms(number: String, content: String) {
        // After the app's first SMS poll has marked the messages it found at its first start as read.
        val prefs = AppConfig.getInstance(RuntimeEnvironment.getApplication()).prefs
        for (i in 0 until 100) if (prefs.getBoolean("sms_initialized", false)) break else Thread.sleep(50)
        val c = URL("http://127.0.0.1:$modemPort/_standin/sms").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("number=$number&content=${java.net.URLEncoder.encode(content, "UTF-8")}".toByteArray()) }
        check(c.responseCode == 200) { "stand-in refused the SMS: ${c.responseCode}" }
    }

    private fun sign(text: String) = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(text.toByteArray()); sign() })

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]?.jsonPrimitive?.content ?: error("no $key in $json")

    /** A signed call with a binary body, as the paired phone; returns status and the answer's bytes. */
    fun bytes(method: String, path: String, body: ByteArray, headers: Map<String, String> = emptyMap()): Pair<Int, ByteArray> {
        api("GET", "/health")
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        (mapOf("Content-Type" to "application/octet-stream") + headers + mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts",
            "X-Nonce" to nonce, "X-Signature" to sign("$method\n${path.substringBefore('?')}\n$ts\n$nonce"))).forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.doOutput = true
        c.outputStream.use { it.write(body) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
    }

    /** A signed GET as the paired phone; returns status, the answer's headers (lower-case names) and its bytes. */
    fun fetch(path: String, headers: Map<String, String> = emptyMap()): Triple<Int, Map<String, String>, ByteArray> {
        api("GET", "/health")
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        (headers + mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
            "X-Signature" to sign("GET\n${path.substringBefore('?')}\n$ts\n$nonce"))).forEach { (k, v) -> c.setRequestProperty(k, v) }
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0)
        return Triple(c.responseCode, c.headerFields.filterKeys { it != null }.map { (k, v) -> k.lowercase() to v.first() }.toMap(), body)
    }

    /** A signed multipart upload of one file part named [name]; returns status and answer. */
    fun upload(path: String, name: String, fileName: String, content: ByteArray): Pair<Int, String> {
        val boundary = "----b${UUID.randomUUID()}"
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray() +
            content + "\r\n--$boundary--\r\n".toByteArray()
        return bytes("POST", path, body, mapOf("Content-Type" to "multipart/form-data; boundary=$boundary")).let { it.first to String(it.second) }
    }

    /** A signed call to the guarded /api as the paired phone (paired on first use); returns status and body. */
    fun api(method: String, path: String, body: String? = null): Pair<Int, String> {
        val bearer = token ?: run {
            val challenge = field(http("POST", "/pairing/challenge", null).second, "challenge")
            val pubKey = Base64.getEncoder().encodeToString(keys.public.encoded)
            field(http("POST", "/pairing/confirm",
                """{"pairing_code":"314159","device_pubkey":"$pubKey","challenge":"$challenge","signature":"${sign(challenge)}","device_name":"phone"}""").second, "token")
        }.also { token = it }
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val signedPath = path.substringBefore('?')
        return http(method, path, body, mapOf("Authorization" to "Bearer $bearer", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
            "X-Signature" to sign("$method\n$signedPath\n$ts\n$nonce")))
    }

    /** The headers that sign a GET of [path] (a WebSocket handshake) as the paired phone. */
    fun signedGet(path: String): Map<String, String> {
        api("GET", "/health")
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        return mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts", "X-Nonce" to nonce, "X-Signature" to sign("GET\n$path\n$ts\n$nonce"))
    }

    /** A client of /ws/realtime whose handshake is signed as the paired phone; each text frame it gets lands in the queue. */
    fun realtime(): LinkedBlockingQueue<String> {
        val frames = LinkedBlockingQueue<String>()
        sockets += HttpClient.newHttpClient().newWebSocketBuilder().apply { signedGet("/ws/realtime").forEach { (k, v) -> header(k, v) } }
            .buildAsync(URI("ws://127.0.0.1:$port/ws/realtime"), object : WebSocket.Listener {
                val text = StringBuilder()
                override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
                    text.append(data)
                    if (last) frames.add(text.toString()).also { text.setLength(0) }
                    webSocket.request(1)
                    return null
                }
            }).get(10, TimeUnit.SECONDS)
        return frames
    }

    /** The body of a signed POST. */
    fun post(path: String, body: String) = api("POST", path, body).second
}
