package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/wifi from the started app, against the stand-in modem. */
@RunWith(RobolectricTestRunner::class)
class WifiRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(mapOf("goform_command_enabled" to true))
    }

    @After
    fun stop() = app.stop()

    @Test
    fun ssidAndPasswordReachTheDeviceAndSettingsReadThemBack() {
        assertTrue(app.api("GET", "/api/wifi/settings").second.contains("\"ssid\":\"STANDIN-WIFI\""))
        assertEquals("""{"success":true,"ssid":"home-net"}""", app.post("/api/wifi/ssid", """{"ssid":"home-net"}"""))
        assertEquals("""{"success":true}""", app.post("/api/wifi/password", """{"password":"s3cret-pass"}"""))
        // The device holds the password Base64-encoded.
        assertEquals("""{"SSID":"home-net","Password":"czNjcmV0LXBhc3M="}""",
            app.post("/api/device/goform/query", """{"cmd":"SSID,Password"}"""))
        val settings = app.api("GET", "/api/wifi/settings").second
        assertTrue(settings, settings.contains("\"ssid\":\"home-net\",\"auth_mode\":\"WPA2PSK\",\"encrypt_type\":\"CCMP\",\"passphrase\":\"s3cret-pass\""))
    }

    @Test
    fun blockAndUnblockADevice() {
        assertEquals("""{"success":true}""", app.post("/api/wifi/acl/block", """{"mac":"AA:BB:CC:DD:EE:01","name":"tv"}"""))
        assertEquals("""{"success":true}""", app.post("/api/wifi/acl/block", """{"mac":"AA:BB:CC:DD:EE:02","name":"pad"}"""))
        assertEquals("""{"success":true}""", app.post("/api/wifi/acl/unblock", """{"mac":"aa:bb:cc:dd:ee:01"}"""))
        assertEquals("""{"mode":"2","blacklist":[{"mac":"AA:BB:CC:DD:EE:02","name":"pad"}],"whitelist":[]}""",
            app.api("GET", "/api/wifi/acl").second)
    }

    @Test
    fun rejectsAnOverLongSsidAndBadLevels() {
        // Eleven Chinese characters are 33 UTF-8 bytes.
        assertEquals(400, app.api("POST", "/api/wifi/ssid", """{"ssid":"一二三四五六七八九十十"}""").first)
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"level must be 0-2","details":{}}""",
            app.api("POST", "/api/wifi/power", """{"level":3}"""))
        assertTrue(app.api("POST", "/api/wifi/config", """{"max_sta_num":11}""").second.contains("OUT_OF_RANGE"))
    }
}
