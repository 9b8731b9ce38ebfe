package com.garmevel.service

import com.sun.net.httpserver.HttpServer
import org.junit.After
import android.content.Intent
import android.os.BatteryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import unnamed.AppConfig
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.time.Duration
import java.time.LocalTime
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A pairing request notifies through the dispatcher: over /ws/realtime and to a webhook server on this machine; a low
 * battery is alerted and warned there, and its alert marked read; so are a Wi-Fi client that joins and a blocked
 * device's request.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val hooks = LinkedBlockingQueue<String>()
    private val hookServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/hook") { ex -> hooks.add(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(200, -1); ex.close() }
        start()
    }
    private lateinit var app: StartedApp

    private fun start(approvalRequired: Boolean, more: Map<String, Any> = emptyMap()) {
        app = StartedApp(more + mapOf("pairing_approval_required" to approvalRequired, "pairing_notify_system" to true, "pairing_notify_webhook" to true,
            "webhook_config" to """{"enabled":true,"url":"http://127.0.0.1:${hookServer.address.port}/hook"}""",
            "monitor_alert_scan_sec" to 5, "monitor_boot_grace_ms" to 10_000L, "monitor_device_event_check_sec" to 15))
    }

    /** The frames that [match] takes: waits up to [firstSec] s for the first, then [moreSec] s more for others. */
    private fun matching(frames: LinkedBlockingQueue<String>, firstSec: Long, moreSec: Long, match: (String) -> Boolean): List<String> {
        val found = ArrayList<String>()
        var deadline = System.currentTimeMillis() + firstSec * 1000
        while (true) {
            val frame = frames.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS) ?: return found
            if (match(frame) && found.add(frame) && found.size == 1) deadline = System.currentTimeMillis() + moreSec * 1000
        }
    }

    /** A paired phone's signed /ws/realtime client. */
    private fun frames(): LinkedBlockingQueue<String> = app.realtime()

    @After
    fun stop() {
        app.stop()
        hookServer.stop(0)
    }

    private fun requestApproval(sid: String, key: String = Base64.getEncoder().encodeToString(
        KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)): String {
        return app.http("POST", "/pairing/request-approval", """{"sid":"$sid","device_pubkey":"$key","device_name":"tablet"}""").second
    }

    @Test
    fun aPairingRequestReachesTheWebhookAndTheWebSocket() {
        start(false)
        app.http("GET", "/pairing/approval-status?sid=none", null)
        // The paired phone listens; then, as the settings screen turns it on, new devices need its approval.
        val frames = frames()
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("pairing_approval_required", true).commit()
        val code = Regex(""""code":"(\d+)"""").find(requestApproval("s1"))!!.groupValues[1]
        val hook = hooks.poll(10, TimeUnit.SECONDS)!!
        assertTrue(hook, hook.contains(""""type":"pairing_approval"""") && hook.contains("配对码 $code"))
        val seen = ArrayList<String>()
        val wanted = listOf<(String) -> Boolean>({ it.contains(""""type":"notification"""") && it.contains("网页端请求配对") }, { it.contains("pairing:approvals") })
        while (!wanted.all { w -> seen.any(w) }) seen.add(frames.poll(10, TimeUnit.SECONDS) ?: break)
        assertTrue(seen.toString(), wanted.all { w -> seen.any(w) })
    }

    @Test
    fun aBlockedDevicesRequestIsNotifiedOnceInFiveMinutes() {
        start(false)
        val key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(key)).joinToString("") { "%02x".format(it) }
        assertEquals(200, app.api("POST", "/api/pairing/blacklist", """{"fingerprint":"$fingerprint"}""").first)
        app.api("PUT", "/api/pairing/config", """{"pairing_approval_required":true}""")
        val frames = frames()
        assertTrue(requestApproval("b1", key).contains("DEVICE_BLOCKED"))
        requestApproval("b2", key)
        val notices = matching(frames, 10, 2) { it.contains(""""type":"notification"""") && it.contains("的请求被拒") }
        assertEquals(1, notices.size)
        assertTrue(notices.single(), notices.single().contains("被拉黑的设备「tablet」的请求被拒"))
    }

    @Test
    fun aLowBatteryIsAlertedAndWarnedAndTheAlertIsMarkedRead() {
        start(false)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 8)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        val frames = frames()
        val seen = ArrayList<String>()
        val wanted = listOf<(String) -> Boolean>({ it.contains(""""type":"alert"""") && it.contains("设备电量已降至 8%") },
            { it.contains(""""type":"notification"""") && it.contains("极低电量警告") })
        while (!wanted.all { w -> seen.any(w) }) seen.add(frames.poll(15, TimeUnit.SECONDS) ?: break)
        assertTrue(seen.toString(), wanted.all { w -> seen.any(w) })
        assertFalse(seen.any { it.contains("低电量警告") && !it.contains("极低电量警告") })
        assertEquals("""{"success":true,"updated":1}""", app.post("/api/notifications/read", """{"type":"battery"}"""))
        assertEquals("""{"success":true,"updated":0}""", app.post("/api/notifications/read", """{"type":"battery"}"""))
        assertTrue(app.api("GET", "/api/alerts?type=battery&unread=true").second.contains(""""total":0"""))
    }

    @Test
    fun aWifiClientJoiningIsStoredAndNotified() {
        start(false)
        val frames = frames()
        val c = URL("http://127.0.0.1:${app.modemPort}/_standin/station").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("mac=02:00:00:00:00:22&hostname=laptop".toByteArray()) }
        assertEquals(200, c.responseCode)
        val notice = matching(frames, 25, 0) { it.contains(""""type":"notification"""") && it.contains(""""type":"device_online"""") }
        assertTrue(notice.toString(), notice.single().contains("laptop 已接入 WiFi"))
        assertTrue(app.api("GET", "/api/alerts?type=device_online").second.contains(""""total":1"""))
    }

    @Test
    fun aDataLimitPassedIsAlertedAndItsAutoOffSwitchesMobileDataOffAMinuteAfterItsWarningAndTheDropIsAlerted() {
        // The limit is checked at the service's start and then once a minute, the shortest interval.
        start(false, mapOf("monitor_traffic_limit_check_sec" to 60))
        val frames = frames()
        assertEquals("""{"success":true}""", app.post("/api/device/data-limit",
            """{"enabled":true,"limit_value":"1","limit_unit":"MB","alert_percent":"50","auto_off_enabled":true}"""))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        val notices = matching(frames, 75, 5) { it.contains(""""type":"notification"""") && it.contains("traffic_") }
        assertTrue(notices.toString(), notices.any { it.contains(""""type":"traffic_limit"""") && it.contains("（阈值 50%）") })
        assertTrue(notices.toString(), notices.any { it.contains(""""type":"traffic_auto_off"""") && it.contains("1 分钟后将自动关闭移动数据") })
        assertTrue(app.api("GET", "/api/alerts?type=traffic_limit").second.contains(""""total":1"""))
        var limit = ""
        for (i in 0 until 90) if (!limit.contains(""""triggered":true""")) limit = Thread.sleep(1000).let { app.api("GET", "/api/device/data-limit").second }
        assertTrue(limit, limit.contains(""""triggered":true"""))
        val network = app.api("GET", "/api/network/status").second
        assertTrue(network, network.contains(""""mobile_data":false,"ppp_status":"ppp_disconnected""""))
        var alerts = ""
        for (i in 0 until 15) if (!alerts.contains(""""total":1""")) alerts = Thread.sleep(1000).let { app.api("GET", "/api/alerts?type=connectivity").second }
        assertTrue(alerts, alerts.contains(""""type":"connectivity""""))
    }

    @Test
    fun quietHoursHoldTheWebhookAndBadHoursAreRefused() {
        start(false)
        assertEquals(400, app.api("PUT", "/api/notifications/config", """{"dnd_start_hour":24}""").first)
        val hour = LocalTime.now().hour
        val (status, _) = app.api("PUT", "/api/notifications/config", """{"dnd_enabled":true,"dnd_start_hour":$hour,"dnd_end_hour":${(hour + 2) % 24}}""")
        assertEquals(200, status)
        app.api("PUT", "/api/pairing/config", """{"pairing_approval_required":true}""")
        assertTrue(requestApproval("s2").contains("\"code\""))
        assertNull(hooks.poll(2, TimeUnit.SECONDS))
    }
}
