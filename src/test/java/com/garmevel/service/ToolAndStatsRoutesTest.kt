package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** /api/diagnostic, /api/traffic, /api/alerts, /api/system and /api/cpu-probe through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class ToolAndStatsRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() = app.stop()

    private fun json(body: String): JsonObject = Json.parseToJsonElement(body).jsonObject

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun diagnosticToolsReachThisMachineAndRejectABadHost() {
        ServerSocket(0).use { server ->
            val tcp = json(app.post("/api/diagnostic/tcp", """{"host":"127.0.0.1","port":${server.localPort}}"""))
            assertEquals("0", tcp.text("exit_code"))
            assertTrue(tcp.text("output"), tcp.text("output").startsWith("tcp connect 127.0.0.1:${server.localPort} ok"))
            val probe = json(app.post("/api/diagnostic/probe", """{"variant":0,"host":"127.0.0.1","port":${server.localPort}}"""))
            assertEquals("true", probe.text("result"))
        }
        val dns = json(app.post("/api/diagnostic/dns", """{"host":"localhost"}"""))
        assertEquals("0", dns.text("exit_code"))
        assertTrue(dns.text("output"), "address: 127.0.0.1" in dns.text("output"))
        val (status, body) = app.api("POST", "/api/diagnostic/ping", """{"host":"127.0.0.1; reboot"}""")
        assertEquals(400, status)
        assertEquals("invalid host", json(body).text("error"))
    }
}
