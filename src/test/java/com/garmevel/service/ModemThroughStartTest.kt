package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A paired phone sets and reads the stand-in modem's values, and reads back its console history, through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class ModemThroughStartTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(mapOf("goform_command_enabled" to true))
    }

    @After
    fun stop() = app.stop()

    @Test
    fun pairedPhoneSetsAndReadsTheModem() {
        assertEquals("""{"success":true,"goformId":"SET_WIFI_SSID1_SETTINGS","response":{"result":"success"}}""",
            app.post("/api/device/goform/set", """{"goformId":"SET_WIFI_SSID1_SETTINGS","params":{"SSID1":"via-app"}}"""))
        assertEquals("""{"SSID1":"via-app"}""", app.post("/api/device/goform/query", """{"cmd":"SSID1"}"""))
    }

    @Test
    fun startedAppKeepsTheConsoleHistory() {
        val reply = app.post("/api/console/history/import", """{"entries":[{"channel":"at","command":"AT+CSQ"},{"channel":"usb"}]}""")
        assertEquals(true, reply.contains("\"imported\":1"))
        // Read back newest first, a page at a time with the last row's cursor, and by channel.
        app.post("/api/at/send", """{"command":"AT+CGSN"}""")
        app.post("/api/shell/exec", """{"command":"echo hi"}""")
        app.post("/api/at/send", """{"command":"ATI"}""")
        fun page(query: String) = Json.parseToJsonElement(app.api("GET", "/api/console/history?$query").second).jsonObject["records"]!!.jsonArray.map { it.jsonObject }
        val first = page("limit=2")
        assertEquals(listOf("ATI", "echo hi"), first.map { it["command"]!!.jsonPrimitive.content })
        val last = first.last()
        assertEquals(listOf("AT+CGSN", "AT+CSQ"), page("limit=5&before_ts=${last["created_at"]}&before_id=${last["id"]}").map { it["command"]!!.jsonPrimitive.content })
        assertEquals(listOf("ATI", "AT+CGSN", "AT+CSQ"), page("channel=at").map { it["command"]!!.jsonPrimitive.content })
    }
}
