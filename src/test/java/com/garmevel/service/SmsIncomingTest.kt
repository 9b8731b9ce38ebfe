package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/**
 * The scheduler's SMS poll: the messages found at the first start are read, a blocked sender is marked read and never
 * notified; a code message is pushed with its code.
 */
@RunWith(RobolectricTestRunner::class)
class SmsIncomingTest {
    private val app = StartedApp(mapOf("monitor_sms_poll_sec" to 2, "sms_code_enabled" to true))

    @After
    fun stop() = app.stop()

    @Test
    fun aBlockedSenderIsReadAndSilentWhileACodeIsPushed() {
        assertEquals("""{"success":true,"id":1}""", app.post("/api/sms/rules", """{"pattern":"95588","scope":"sender"}"""))
        val frames = app.realtime()
        app.deliverSms("95588", "广告 123456")
        app.deliverSms("10690", "您的验证码是 482913")
        var notice: String? = null
        while (notice == null) notice = (frames.poll(15, TimeUnit.SECONDS) ?: break).takeIf { it.contains(""""type":"notification"""") }
        assertTrue(notice.toString(), notice!!.contains(""""code":"482913"""") && notice.contains("10690"))
        assertTrue(app.api("GET", "/api/sms?phone=95588").second.contains(""""read":true"""))
        assertTrue(app.api("GET", "/api/sms?phone=10690").second.contains(""""read":false"""))
        // The message the modem held at the app's first start counts as read (initSmsReadState).
        assertTrue(app.api("GET", "/api/sms?phone=10086").second.contains(""""read":true"""))
    }
}
