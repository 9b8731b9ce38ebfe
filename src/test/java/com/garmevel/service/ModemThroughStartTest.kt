package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import unnamed.AppConfig
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.UUID

/** A paired phone sets and reads the stand-in modem's values through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class ModemThroughStartTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val modemPort = ServerSocket(0).use { it.localPort }
    private lateinit var modem: Process
    private lateinit var service: ServiceController<BackendService>
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    @Before
    fun start() {
        modem = ProcessBuilder("python3", "stubs/modem_standin.py", "$modemPort").inheritIO().start()
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", modemPort).close() }.isSuccess) break else Thread.sleep(100)
        AppConfig.instance = null
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).apply {
            this.port = this@ModemThroughStartTest.port
            ip = "127.0.0.1"
            goformPort = modemPort
            password = "admin"
            prefs.edit().putBoolean("goform_command_enabled", true).putString("pairing_code", "314159").commit()
        }
        service = Robolectric.buildService(BackendService::class.java).create().startCommand(0, 1)
    }

    @After
    fun stop() {
        service.destroy()
        modem.destroy()
    }

    private fun sign(text: String) = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(text.toByteArray()); sign() })

    private fun http(method: String, path: String, body: String?, headers: Map<String, String> = emptyMap()): String {
        repeat(100) {
            try {
                val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
                c.requestMethod = method
                headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json")
                    c.outputStream.use { it.write(body.toByteArray()) }
                }
                return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
            } catch (e: java.net.ConnectException) {
                Thread.sleep(100)
            }
        }
        error("no answer on $port")
    }

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    /** Pairs a phone through /pairing and returns a signed caller of the guarded /api. */
    private fun pairedPhone(): (String, String) -> String {
        val challenge = field(http("POST", "/pairing/challenge", null), "challenge")
        val pubKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        val token = field(http("POST", "/pairing/confirm",
            """{"pairing_code":"314159","device_pubkey":"$pubKey","challenge":"$challenge","signature":"${sign(challenge)}","device_name":"phone"}"""), "token")
        return { path, body ->
            val ts = System.currentTimeMillis()
            val nonce = UUID.randomUUID().toString()
            http("POST", path, body, mapOf("Authorization" to "Bearer $token", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
                "X-Signature" to sign("POST\n$path\n$ts\n$nonce")))
        }
    }

    @Test
    fun pairedPhoneSetsAndReadsTheModem() {
        val api = pairedPhone()
        assertEquals("""{"success":true,"goformId":"SET_WIFI_SSID1_SETTINGS","response":{"result":"success"}}""",
            api("/api/device/goform/set", """{"goformId":"SET_WIFI_SSID1_SETTINGS","params":{"SSID1":"via-app"}}"""))
        assertEquals("""{"SSID1":"via-app"}""", api("/api/device/goform/query", """{"cmd":"SSID1"}"""))
    }

    @Test
    fun startedAppKeepsTheConsoleHistory() {
        val reply = pairedPhone()("/api/console/history/import", """{"entries":[{"channel":"at","command":"AT+CSQ"},{"channel":"usb"}]}""")
        assertEquals(true, reply.contains("\"imported\":1"))
    }
}
