package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A paired phone sets and reads the stand-in modem's values through the app as its start wires it. */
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
    }
}
