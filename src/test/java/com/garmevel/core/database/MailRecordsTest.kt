/*
 * Checks MailSendRecordDao on a real database. It covers lastSentAt, paging newest first with a
 * (sent_at, id) cursor and outcome and channel filters, counts by outcome, and each delete path.
 */
package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MailRecordsTest : DbTest() {

    /**
     * success is true only for OUTCOME_SENT, and the sent counts and lastSentAt depend on it.
     */
    private fun mail(channel: String, outcome: String, at: Long) = MailSendRecord(channel = channel, scene = "sms",
        subject = "s", recipient = "r@x", outcome = outcome, success = outcome == MailSendRecord.OUTCOME_SENT, sent_at = at)

    @Test
    fun sendRecordsAreCountedAndPagedPerChannelAndOutcome() = run {
        val dao = mailSendRecordDao()
        // An empty table gives null.
        assertNull(dao.lastSentAt(null))
        val a = dao.insert(mail("mail", "sent", 1_000))
        val b = dao.insert(mail("mail", "failed", 2_000))
        val c = dao.insert(mail("webhook", "sent", 2_000))
        val d = dao.insert(mail("mail", "skipped", 3_000))
        assertEquals(listOf(d, c, b, a), dao.getPaged(null, null, null, null, 10).map { it.id })
        // The cursor (2000, c) skips d and c and returns b, which shares 2000 but has a lower id,
        // and then a.
        assertEquals(listOf(b, a), dao.getPaged(2_000, c, null, null, 10).map { it.id })
        assertEquals(listOf(c, a), dao.getPaged(null, null, "sent", null, 10).map { it.id })
        assertEquals(listOf(d), dao.getPaged(null, null, null, "mail", 1).map { it.id })
        assertEquals(mail("webhook", "sent", 2_000).copy(id = c), dao.getPaged(null, null, null, "webhook", 1).single())
        assertEquals(3, dao.countAll("mail"))
        assertEquals(4, dao.countAll(null))
        assertEquals(1, dao.countSent("mail"))
        assertEquals(2, dao.countSent(null))
        assertEquals(1, dao.countFailed("mail"))
        assertEquals(1, dao.countSkipped(null))
        // Only sent rows count, so the latest for mail is a at 1000 and not the later failed or
        // skipped rows.
        assertEquals(1_000L, dao.lastSentAt("mail"))
        assertEquals(2_000L, dao.lastSentAt(null))
        assertEquals(1, dao.deleteById(d))
        // With d gone, this removes a at 1000; trimTo(1) then keeps only c, the newest of b and c
        // by id.
        dao.deleteOlderThan(2_000)
        dao.trimTo(1)
        assertEquals(listOf(c), dao.getPaged(null, null, null, null, 10).map { it.id })
        dao.deleteByChannel("webhook")
        assertEquals(0, dao.countAll(null))
        dao.insert(mail("mail", "sent", 4_000))
        dao.deleteAll()
        assertEquals(0, dao.countAll(null))
    }
}
