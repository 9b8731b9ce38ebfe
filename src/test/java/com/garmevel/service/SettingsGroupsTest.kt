package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The /api groups over the app's settings and the modem, through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class SettingsGroupsTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    @Test
    fun configUpdateOpensTheGoformChannelAndRestoreClosesIt() {
        assertEquals(403, app.api("POST", "/api/device/goform/query", """{"cmd":"SSID1"}""").first)
        val (status, body) = app.api("PUT", "/api/config", """{"goform_command_enabled":true}""")
        assertEquals(200, status)
        assertTrue(body, body.contains(""""updated_fields":["goform_command_enabled"]"""))
        assertEquals(200, app.api("POST", "/api/device/goform/query", """{"cmd":"SSID1"}""").first)
        assertTrue(app.post("/api/config/restore-defaults", "{}").contains(""""success":true"""))
        assertEquals(403, app.api("POST", "/api/device/goform/query", """{"cmd":"SSID1"}""").first)
    }

    @Test
    fun configRejectsOutOfRangeAndWrongTypes() {
        val body = app.api("PUT", "/api/config", """{"qos_goform_set_max":99,"debug_mode":"yes"}""").second
        assertTrue(body, body.contains("""{"field":"qos_goform_set_max","reason":"OUT_OF_RANGE","min":1,"max":8}"""))
        assertTrue(body, body.contains("""{"field":"debug_mode","reason":"WRONG_TYPE"}"""))
        assertTrue(body, body.contains(""""updated_fields":[]"""))
    }

    @Test
    fun restoreDefaultsAsksForThePairingPasswordOnceOneIsSet() {
        assertEquals(200, app.http("POST", "/pairing/change-password", """{"new_password":"secret1"}""").first)
        val (status, body) = app.api("POST", "/api/config/restore-defaults", """{"password":"wrong"}""")
        assertEquals(401, status)
        assertTrue(body, body.contains("INVALID_PASSWORD"))
        assertEquals(200, app.api("POST", "/api/config/restore-defaults", """{"password":"secret1"}""").first)
    }

    @Test
    fun networkStatusFollowsTheMobileDataSwitch() {
        val status = app.api("GET", "/api/network/status").second
        assertTrue(status, status.contains(""""mobile_data":true,"ppp_status":"ppp_connected","operator":"STANDIN","network_type":"LTE""""))
        assertEquals("""{"success":true,"enabled":false}""", app.post("/api/network/status", """{"enabled":false}"""))
        assertTrue(app.api("GET", "/api/network/status").second.contains(""""mobile_data":false,"ppp_status":"ppp_disconnected""""))
        // Redialling needs the dial on.
        assertEquals(500, app.api("POST", "/api/network/redial").first)
    }

    @Test
    fun networkModeSwitchGoesToTheDeviceAndUnknownModesAreRefused() {
        assertEquals("""{"success":true,"mode":"ONLY_LTE","bearer":"Only_LTE","mode_label":"仅4G"}""",
            app.post("/api/network/mode", """{"mode":"ONLY_LTE"}"""))
        assertTrue(app.api("GET", "/api/network/band-status").second.contains(""""lte_band":"3""""))
        app.api("PUT", "/api/config", """{"goform_command_enabled":true}""")
        app.post("/api/device/goform/set", """{"goformId":"BAND_LOCK","params":{"lte_band_lock":"1,3","nr_band_lock":"78"}}""")
        assertEquals("""{"success":true,"data":{"lte_band_lock":"1,3","nr_band_lock":"78"}}""", app.api("GET", "/api/network/band-lock").second)
        assertTrue(app.api("GET", "/api/network/band-info").second.contains("""{"success":true,"data":{"network_type":"LTE","lte_band":"3""""))
        assertTrue(app.api("GET", "/api/network/cell-info").second.contains(""""cell_id":"1a2b3c""""))
        assertTrue(app.api("GET", "/api/network/neighbor-cells").second.contains(""""pci":"101""""))
        val (status, body) = app.api("POST", "/api/network/mode", """{"mode":"GSM"}""")
        assertEquals(400, status)
        assertTrue(body, body.contains("OUT_OF_RANGE"))
    }

    @Test
    fun atCommandAnswersFromTheModem() {
        val reply = app.post("/api/at/send", """{"command":"AT+CGSN","source":"web"}""")
        assertTrue(reply, reply.startsWith("""{"success":true,"command":"AT+CGSN","response":"860000000000001\nOK""""))
        assertTrue(app.post("/api/at/send", """{"command":"AT+BOGUS"}""").contains(""""success":false"""))
    }

    @Test
    fun simSlotSwitchesOnTheDeviceAndUnknownSlotsAreRefused() {
        assertEquals("""{"success":true,"slot":"2"}""", app.post("/api/sim/slot", """{"slot":"2"}"""))
        assertTrue(app.api("GET", "/api/sim").second.contains(""""sim_slot":"2""""))
        val (status, body) = app.api("POST", "/api/sim/slot", """{"slot":"4"}""")
        assertEquals(400, status)
        assertTrue(body, body.contains("卡槽只支持"))
    }

    @Test
    fun aFixedPlanSetThroughTheApiCountsDownFromItsStartDateAndWrongValuesAreRejected() {
        val start = java.time.LocalDate.now().minusDays(10).toString()
        val set = app.api("PUT", "/api/device/plan", """{"mode":"fixed","start_date":"$start","duration_days":30,"notify_days":"soon"}""").second
        assertTrue(set, set.contains(""""updated_fields":["mode","start_date","duration_days"],"rejected_fields":[{"field":"notify_days","reason":"WRONG_TYPE","min":0,"max":365}]"""))
        val wrong = app.post("/api/device/plan", """{"mode":"weekly","start_date":"10 days ago","duration_days":0}""")
        assertTrue(wrong, wrong.contains(""""updated_fields":[],"rejected_fields":[{"field":"mode","reason":"OUT_OF_RANGE"},{"field":"start_date","reason":"WRONG_TYPE"},""" +
            """{"field":"duration_days","reason":"OUT_OF_RANGE","min":1,"max":3650}]"""))
        val plan = app.api("GET", "/api/device/plan").second
        assertTrue(plan, plan.startsWith("""{"mode":"fixed","start_date":"$start","duration_days":30,"notify_days":3,"""))
        assertTrue(plan, plan.contains(""""days_left":20,"fixed_usage_bytes":0,"requires_auto_clear_off":true}"""))
    }
}
