package unnamed

import com.garmevel.service.StartedApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.UUID

/** A second paired device, for signed calls with binary bodies and answers (StartedApp's calls carry text). */
class SecondPhone(private val app: StartedApp) {
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val token: String

    init {
        app.api("GET", "/health")
        AppConfig.instance!!.prefs.edit().putString("pairing_code", "271828").commit()
        val challenge = field(app.http("POST", "/pairing/challenge", null).second, "challenge")
        token = field(app.http("POST", "/pairing/confirm", """{"pairing_code":"271828","device_pubkey":"${Base64.getEncoder().encodeToString(keys.public.encoded)}",""" +
            """"challenge":"$challenge","signature":"${sign(challenge)}","device_name":"laptop"}""").second, "token")
    }

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    private fun sign(text: String) = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(text.toByteArray()); sign() })

    /** A signed POST with a binary body; returns status and answer. */
    fun post(path: String, body: ByteArray, headers: Map<String, String> = emptyMap()): Pair<Int, ByteArray> {
        val c = URL("http://127.0.0.1:${app.port}$path").openConnection() as HttpURLConnection
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        c.requestMethod = "POST"
        (headers + mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
            "X-Signature" to sign("POST\n${path.substringBefore('?')}\n$ts\n$nonce"))).forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.doOutput = true
        c.outputStream.use { it.write(body) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes())
    }

    /** A signed multipart upload of one file part named [name]. */
    fun upload(path: String, name: String, fileName: String, bytes: ByteArray): Pair<Int, String> {
        val boundary = "----b${UUID.randomUUID()}"
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray() +
            bytes + "\r\n--$boundary--\r\n".toByteArray()
        return post(path, body, mapOf("Content-Type" to "multipart/form-data; boundary=$boundary")).let { it.first to String(it.second) }
    }
}
