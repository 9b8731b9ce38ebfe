package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.UpdateGuard
import java.net.HttpURLConnection
import java.net.URL

/** A paired phone changes device settings through /api/device; the stand-in modem then holds them. */
@RunWith(RobolectricTestRunner::class)
class DeviceWriteTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(mapOf("goform_command_enabled" to true))
    }

    @After
    fun stop() {
        UpdateGuard.inProgress.set(false)
        app.stop()
    }

    @Test
    fun pairedPhoneChangesTheDialMode() {
        assertEquals("""{"success":true,"mode":"manual_dial"}""", app.post("/api/device/dial-mode", """{"mode":" Manual "}"""))
        assertEquals("""{"ConnectionMode":"manual_dial"}""", app.post("/api/device/goform/query", """{"cmd":"ConnectionMode"}"""))
    }

    @Test
    fun aValueTheValidatorRefusesNeverReachesTheModem() {
        val (status, body) = app.api("POST", "/api/device/restart-schedule", """{"enabled":true,"time":"24:00"}""")
        assertEquals(400, status)
        assertEquals(true, body.contains("时间超出范围"))
        assertEquals("""{"restart_time":""}""", app.post("/api/device/goform/query", """{"cmd":"restart_time"}"""))
        assertEquals(400, app.api("POST", "/api/device/usb-debug", "{}").first)
    }

    @Test
    fun firmwareUpdateModeAndRestartScheduleAreReadBackInTheSettings() {
        app.post("/api/device/fota", """{"auto_update":false}""")
        app.post("/api/device/restart-schedule", """{"enabled":true,"time":"03:45"}""")
        val settings = app.api("GET", "/api/device/settings").second
        assertEquals(true, settings.contains(""""UpgMode":"0"""") && settings.contains(""""restart_time":"03:45","restart_schedule_switch":"1""""))
    }

    @Test
    fun factoryResetIsRefusedDuringAnUpdate() {
        UpdateGuard.inProgress.set(true)
        assertEquals(409, app.api("POST", "/api/device/factory-reset").first)
        UpdateGuard.inProgress.set(false)
        assertEquals(200 to """{"success":true}""", app.api("POST", "/api/device/factory-reset"))
    }

    @Test
    fun passwordChangeNeedsTheRightOldPasswordAndLogsInWithTheNewOne() {
        assertEquals(500 to """{"success":false}""",
            app.api("POST", "/api/device/password", """{"old_password":"wrong","new_password":"secret"}"""))
        assertEquals(200 to """{"success":true}""",
            app.api("POST", "/api/device/password", """{"old_password":"admin","new_password":"secret"}"""))
        (URL("http://127.0.0.1:${app.modemPort}/_standin/drop_sessions").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            responseCode
        }
        assertEquals("""{"model_name":"STANDIN-F50"}""", app.post("/api/device/goform/query", """{"cmd":"model_name"}"""))
    }
}
