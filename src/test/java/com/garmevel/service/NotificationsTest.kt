package com.garmevel.service

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppConfig
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.time.LocalTime
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A pairing request notifies through the dispatcher: over /ws/realtime and to a webhook server on this machine. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val hooks = LinkedBlockingQueue<String>()
    private val hookServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/hook") { ex -> hooks.add(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(200, -1); ex.close() }
        start()
    }
    private lateinit var app: StartedApp

    private fun start(approvalRequired: Boolean) {
        app = StartedApp(mapOf("pairing_approval_required" to approvalRequired, "pairing_notify_system" to true, "pairing_notify_webhook" to true,
            "webhook_config" to """{"enabled":true,"url":"http://127.0.0.1:${hookServer.address.port}/hook"}"""))
    }

    @After
    fun stop() {
        app.stop()
        hookServer.stop(0)
    }

    private fun requestApproval(sid: String): String {
        val key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        return app.http("POST", "/pairing/request-approval", """{"sid":"$sid","device_pubkey":"$key","device_name":"tablet"}""").second
    }

    @Test
    fun aPairingRequestReachesTheWebhookAndTheWebSocket() {
        start(false)
        app.http("GET", "/pairing/approval-status?sid=none", null)
        // The paired phone listens; then, as the settings screen turns it on, new devices need its approval.
        val frames = app.realtime()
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
