package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit

/** /api/speedtest against the speed-test stand-in: a run recorded in the speed-test table and notified, the upload sink and the proxy. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestRoutesTest {
    private val serverPort = ServerSocket(0).use { it.localPort }
    private val server = ProcessBuilder("python3", "stubs/speedtest_standin.py", "$serverPort").inheritIO().start()
    private val app = StartedApp(mapOf("speedtest_url" to "http://127.0.0.1:$serverPort"))

    @After
    fun stop() {
        app.stop()
        server.destroy()
    }

    @Test
    fun aRunIsRecordedListedAndNotified() {
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", serverPort).close() }.isSuccess) break else Thread.sleep(100)
        val frames = app.realtime()
        val (status, body) = app.api("POST", "/api/speedtest/run")
        assertEquals(body, 200, status)
        val run = Json.parseToJsonElement(body).jsonObject
        assertEquals("manual", run["trigger"]!!.jsonPrimitive.content)
        assertTrue(run["download_mbps"]!!.jsonPrimitive.content.toDouble() > 0)
        val items = Json.parseToJsonElement(app.api("GET", "/api/speedtest/recent?limit=0").second).jsonObject["items"]!!.jsonArray
        assertEquals(run["timestamp"]!!.jsonPrimitive.content, items.single().jsonObject["timestamp"]!!.jsonPrimitive.content)
        // The finished run is broadcast on the traffic topic and notified through the dispatcher.
        val seen = ArrayList<String>()
        val wanted = listOf<(String) -> Boolean>({ it.contains(""""speedtest"""") }, { it.contains(""""type":"notification"""") && it.contains("测速完成") })
        while (!wanted.all { w -> seen.any(w) }) seen.add(frames.poll(10, TimeUnit.SECONDS) ?: break)
        assertTrue(seen.toString(), wanted.all { w -> seen.any(w) })
        assertEquals(1000, app.api("GET", "/api/speedtest/download?bytes=1000").second.length)
        // Each permit is given back just after its last byte is sent; until then the next call answers 429.
        for (path in listOf("/api/speedtest/upload/proxy", "/api/speedtest/upload")) {
            var answer = app.post(path, "hello")
            for (i in 0 until 50) if (answer == "请求频率过多") answer = Thread.sleep(100).let { app.post(path, "hello") }
            assertEquals(path, """{"success":true,"bytes":5}""", answer)
        }
    }

    @Test
    fun anUnreachableServerIsABadGateway() {
        server.destroy()
        server.waitFor()
        assertEquals(502, app.api("POST", "/api/speedtest/run").first)
    }
}
