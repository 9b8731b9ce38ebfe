package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** /api/device reads and /api/diagnose from the stand-in modem, through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class DeviceRoutesThroughStartTest {
    private var app: StartedApp? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun get(path: String): JsonObject {
        val (status, body) = app!!.api("GET", path)
        assertEquals(body, 200, status)
        return Json.parseToJsonElement(body).jsonObject
    }

    private fun JsonObject.text(vararg path: String): String =
        path.dropLast(1).fold(this) { o, k -> o[k]!!.jsonObject }[path.last()]!!.jsonPrimitive.content

    @Test
    fun deviceInfoAndQosComeFromTheModem() {
        app = StartedApp()
        val info = get("/api/device/info")
        assertEquals("860000000000001", info.text("identity", "imei"))
        assertEquals("STANDIN", info.text("network", "operator"))
        assertEquals("LTE", info.text("network", "type"))
        val qos = get("/api/device/qos")
        assertEquals("150000", qos.text("downlink_kbps"))
        assertEquals("150 Mbps", qos.text("downlink_display"))
    }

    @Test
    fun diagnoseAnswersTheProfileAndItsFieldCoverage() {
        app = StartedApp()
        val diag = get("/api/diagnose?fields=1")
        assertEquals("zte-goform", diag.text("device_profile", "active"))
        assertEquals("default", diag.text("device_profile", "status"))
        val groups = diag["field_coverage"]!!.jsonObject["groups"]!!.jsonArray.associateBy { it.jsonObject.text("group") }
        assertEquals("7", groups["device"]!!.jsonObject.text("covered"))
        assertEquals("1", groups["wifi_clients"]!!.jsonObject.text("covered"))
    }

    @Test
    fun qosSkipsTheAtChannelOnceASendFoundItDown() {
        app = StartedApp(mapOf("at_port" to ServerSocket(0).use { it.localPort }))
        get("/api/device/qos")
        app!!.api("POST", "/api/cache/clear")
        assertEquals("false", get("/api/device/qos").text("available"))
    }

    @Test
    fun aGoformSetRefetchesTheDeviceSettings() {
        app = StartedApp(mapOf("goform_command_enabled" to true))
        get("/api/device/settings")
        app!!.post("/api/device/goform/set", """{"goformId":"CONNECTION_MODE","params":{"ConnectionMode":"manual_dial"}}""")
        val cached = get("/api/cache/stats")["entries"]!!.jsonArray.map { it.jsonObject.text("key") }
        assertEquals(true, "device:qos" in cached)
        assertEquals("manual_dial", get("/api/device/settings").text("ConnectionMode"))
    }
}
