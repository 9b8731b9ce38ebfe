package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BackendServiceTest {
    private var port = 0
    private lateinit var service: ServiceController<BackendService>

    @Before
    fun start() {
        AppConfig.instance = null
        port = ServerSocket(0).use { it.localPort }
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).port = port
        service = Robolectric.buildService(BackendService::class.java).create().startCommand(0, 1)
    }

    @After
    fun stop() {
        service.destroy()
    }

    private fun get(path: String, setup: HttpURLConnection.() -> Unit = {}): Pair<Int, String> {
        repeat(100) {
            try {
                val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
                c.setup()
                val body = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: ""
                return c.responseCode to body
            } catch (e: java.net.ConnectException) {
                Thread.sleep(100)
            }
        }
        error("server on $port never answered")
    }

    @Test
    fun startedServiceServesHealthTheFrontEndAndGuardsTheApi() {
        val (status, health) = get("/health")
        assertEquals(200, status)
        assertTrue(health, health.contains("\"status\":\"ok\""))
        val (indexStatus, index) = get("/")
        assertEquals(200, indexStatus)
        assertTrue(index.contains("garmevel"))
        assertEquals(200, get("/some/spa/route").first)
        val (apiStatus, api) = get("/api/cache/stats")
        assertEquals(401, apiStatus)
        assertTrue(api, api.contains("UNAUTHORIZED"))
    }

    @Test
    fun requestBodiesOverThePathLimitAreRefusedAndCrossOriginCallsAllowed() {
        val (status, body) = get("/pairing/confirm") {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(ByteArray(600_000) { 'a'.code.toByte() }) }
        }
        assertEquals(400, status)
        assertTrue(body, body.contains("exceeds 512KB limit"))
        // HttpURLConnection drops an Origin header, so this request goes out by hand.
        val reply = java.net.Socket("127.0.0.1", port).use {
            it.getOutputStream().write("GET /pairing/info HTTP/1.1\r\nHost: x\r\nOrigin: http://phone.test\r\nConnection: close\r\n\r\n".toByteArray())
            it.getInputStream().bufferedReader().readText()
        }
        assertTrue(reply, reply.contains("Access-Control-Allow-Origin: *"))
    }
}
