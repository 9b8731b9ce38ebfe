package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/sms over the SMS that the stand-in modem holds. */
@RunWith(RobolectricTestRunner::class)
class SmsRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    @Test
    fun aSentSmsReachesTheModemAndIsListed() {
        assertEquals("""{"success":true,"message":"已发送","phone":"10010"}""", app.post("/api/sms/send", """{"phone":"10010","message":"你好"}"""))
        val listed = app.api("GET", "/api/sms?phone=10010").second
        assertTrue(listed, listed.contains(""""number":"10010","content":"你好"""") && listed.contains(""""direction":"sent""""))
    }

    @Test
    fun anIncomingSmsIsUnreadUntilMarkedRead() {
        app.deliverSms("95555", "hello")
        // The goform query cache (qos_cache_ttl_ms) may answer the list from before the delivery for a moment, also once
        // more after a newer list when a poll that began before the delivery ends last; the list that shows it is checked.
        val listed = (0 until 60).firstNotNullOf {
            app.api("GET", "/api/sms?phone=95555").second.takeIf { it.contains(""""id":""") } ?: null.also { Thread.sleep(100) }
        }
        val id = Regex(""""id":(\d+)""").find(listed)!!.groupValues[1]
        assertTrue(listed.contains(""""read":false"""))
        assertEquals("""{"success":true,"id":$id,"read":true}""", app.post("/api/sms/read", """{"id":"$id"}"""))
        assertTrue(app.api("GET", "/api/sms?phone=95555").second.contains(""""read":true"""))
        assertEquals("""{"success":true,"phone":"95555","deleted":1}""", app.post("/api/sms/delete-phone", """{"phone":"95555"}"""))
    }

    @Test
    fun aBlockingRuleIsCheckedAddedChangedAndDeleted() {
        val (status, refused) = app.api("POST", "/api/sms/rules", """{"pattern":"ad","scope":"title"}""")
        assertEquals(400, status)
        assertTrue(refused, refused.contains("body/sender/any"))
        assertEquals("""{"success":true,"id":1}""", app.post("/api/sms/rules", """{"pattern":"广告","note":"ads"}"""))
        assertEquals(200 to """{"success":true,"id":1}""", app.api("PUT", "/api/sms/rules/1", """{"match_type":"prefix"}"""))
        assertEquals(404, app.api("PUT", "/api/sms/rules/7", "{}").first)
        assertEquals(200 to """{"success":true,"id":1,"deleted":true}""", app.api("DELETE", "/api/sms/rules/1"))
    }

    @Test
    fun aBadPhoneOrAnOverLongMessageIsRefused() {
        assertEquals(400, app.api("POST", "/api/sms/send", """{"phone":"12","message":"x"}""").first)
        val (status, body) = app.api("POST", "/api/sms/send", """{"phone":"10010","message":"${"x".repeat(1001)}"}""")
        assertEquals(400, status)
        assertTrue(body, body.contains("上限 1000"))
        assertEquals("""{"success":false,"phone":"12"}""", app.post("/api/sms/check-phone", """{"phone":"12"}"""))
    }
}
