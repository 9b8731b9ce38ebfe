package com.garmevel.service

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The mail channel through an SMTP server on this machine, the webhook test send and the SMS channel's settings. */
@RunWith(RobolectricTestRunner::class)
class NotifyChannelsTest {
    private val app = StartedApp(mapOf("monitor_sms_poll_sec" to 2))
    private val smtp = GreenMail(ServerSetup(0, "127.0.0.1", "smtp").dynamicPort()).apply { start() }
    private val mailConfig = """"smtp_host":"127.0.0.1","smtp_port":${smtp.smtp.port},"smtp_from":"box@example.test","smtp_to":"ops@example.test""""

    @After
    fun stop() {
        app.stop()
        smtp.stop()
    }

    @Test
    fun aPairingRequestIsMailedOverSmtp() {
        assertEquals("""{"success":true}""", app.api("PUT", "/api/sms-forward/config",
            """{"enabled":true,$mailConfig,"scenes":["events"]}""").second)
        assertEquals(400, app.api("PUT", "/api/sms-forward/config", """{"min_level":"loud"}""").first)
        app.api("PUT", "/api/pairing/config", """{"pairing_approval_required":true,"pairing_notify_email":true}""")
        val key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        app.http("POST", "/pairing/request-approval", """{"sid":"m1","device_pubkey":"$key"}""", emptyMap())
        assertTrue(smtp.waitForIncomingEmail(15_000, 1))
        val mail = smtp.receivedMessages.single()
        assertEquals("[警告] 网页端请求配对", mail.subject)
        assertEquals("ops@example.test", mail.allRecipients.single().toString())
        var records = ""
        for (i in 0 until 50) if (app.api("GET", "/api/sms-forward/records").second.also { records = it }.contains("subject")) break else Thread.sleep(100)
        assertTrue(records, records.contains(""""scene":"events","subject":"[警告] 网页端请求配对","recipient":"ops@example.test","outcome":"sent","success":true"""))
    }

    @Test
    fun anIncomingSmsIsMailedAndRecordedWhileABlockedSenderIsLoggedOnly() {
        assertEquals("""{"success":true}""", app.api("PUT", "/api/sms-forward/config", """{"enabled":true,$mailConfig,"scenes":["sms"]}""").second)
        app.post("/api/sms/rules", """{"pattern":"95588","scope":"sender"}""")
        app.deliverSms("95588", "广告 退订回T")
        app.deliverSms("10690", "明天上午十点开会")
        assertTrue(smtp.waitForIncomingEmail(15_000, 1))
        val mail = smtp.receivedMessages.single()
        assertEquals("[提示] 新短信 10690", mail.subject)
        assertTrue(mail.content.toString().startsWith("明天上午十点开会"))
        var records = ""
        for (i in 0 until 50) if (app.api("GET", "/api/sms-forward/records").second.also { records = it }.contains("subject")) break else Thread.sleep(100)
        assertTrue(records, records.contains(""""scene":"sms","subject":"[提示] 新短信 10690","recipient":"ops@example.test","outcome":"sent","success":true"""))
        assertTrue(app.api("GET", "/api/debug-logs/files/core.log").second.contains("from 95588 blocked by rule 1, not forwarded"))
        Thread.sleep(3_000)
        assertEquals(1, smtp.receivedMessages.size)
    }

    @Test
    fun theWebhookTestReachesTheReceiverAndBadSettingsAreRefused() {
        val hooks = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/hook") { ex -> hooks.add(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(204, -1); ex.close() }
            start()
        }
        try {
            assertEquals(400, app.api("PUT", "/api/notify/webhook/config", """{"enabled":true,"url":"ftp://x"}""").first)
            app.api("PUT", "/api/notify/webhook/config", """{"enabled":true,"url":"http://127.0.0.1:${server.address.port}/hook"}""")
            assertEquals("""{"success":true,"outcome":"Sent"}""", app.post("/api/notify/webhook/test", "{}"))
            assertTrue(hooks.poll(5, TimeUnit.SECONDS)!!.contains(""""scene":"test""""))
        } finally {
            server.stop(0)
        }
        assertEquals(400, app.api("PUT", "/api/notify/sms/config", """{"enabled":true,"phone":"12"}""").first)
    }
}
