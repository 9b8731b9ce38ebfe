package com.garmevel.service

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.mail.Session
import javax.mail.internet.MimeMessage
import kotlin.concurrent.thread

/** The mail channel through an SMTP server on this machine, the webhook test send and the SMS channel's settings. */
@RunWith(RobolectricTestRunner::class)
class NotifyChannelsTest {
    private val app = StartedApp()
    private val mails = LinkedBlockingQueue<String>()
    private val smtp = ServerSocket(0, 5, InetAddress.getLoopbackAddress())

    /** A minimal SMTP server: accepts every command and keeps each message's DATA. */
    private val smtpThread = thread(isDaemon = true) {
        while (true) {
            val s = runCatching { smtp.accept() }.getOrNull() ?: break
            s.use {
                val r = s.getInputStream().bufferedReader()
                val w = s.getOutputStream().bufferedWriter()
                fun say(l: String) = w.run { write(l + "\r\n"); flush() }
                say("220 tiny")
                while (true) {
                    val line = r.readLine() ?: break
                    when {
                        line == "DATA" -> {
                            say("354 go")
                            mails.add(generateSequence { r.readLine() }.takeWhile { it != "." }.joinToString("\r\n"))
                            say("250 ok")
                        }
                        line == "QUIT" -> { say("221 bye"); break }
                        else -> say("250 ok")
                    }
                }
            }
        }
    }

    @After
    fun stop() {
        app.stop()
        smtp.close()
    }

    @Test
    fun aPairingRequestIsMailedOverSmtp() {
        assertEquals("""{"success":true}""", app.api("PUT", "/api/sms-forward/config",
            """{"enabled":true,"smtp_host":"127.0.0.1","smtp_port":${smtp.localPort},"smtp_from":"box@example.test","smtp_to":"ops@example.test","scenes":["events"]}""").second)
        assertEquals(400, app.api("PUT", "/api/sms-forward/config", """{"min_level":"loud"}""").first)
        app.api("PUT", "/api/pairing/config", """{"pairing_approval_required":true,"pairing_notify_email":true}""")
        val key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        app.http("POST", "/pairing/request-approval", """{"sid":"m1","device_pubkey":"$key"}""", emptyMap())
        val mail = MimeMessage(Session.getInstance(Properties()), mails.poll(15, TimeUnit.SECONDS)!!.byteInputStream())
        assertEquals("[警告] 网页端请求配对", mail.subject)
        assertEquals("ops@example.test", mail.allRecipients.single().toString())
        var records = ""
        for (i in 0 until 50) if (app.api("GET", "/api/sms-forward/records").second.also { records = it }.contains("subject")) break else Thread.sleep(100)
        assertTrue(records, records.contains(""""scene":"events","subject":"[警告] 网页端请求配对","recipient":"ops@example.test","success":true"""))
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
