/*
 * Each test drives one DAO on a real database and checks the ordering, replacement on a repeated
 * key, counts and deletes that its callers rely on.
 */
package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** SMS records, read states, verification codes, block rules and the block log. */
class SmsTest : DbTest() {

    @Test
    fun smsRecordsAreReadPerPhoneNewestFirst() = run {
        val dao = smsDao()
        // insert returns the new row id, which is used to build the expected record.
        val first = dao.insert(SmsRecord(direction = "received", phoneNumber = "100", content = "a", timestamp = 1_000))
        dao.insert(SmsRecord(direction = "sent", phoneNumber = "200", content = "b", timestamp = 2_000))
        dao.insert(SmsRecord(direction = "received", phoneNumber = "100", content = "c", timestamp = 3_000))
        assertEquals(listOf("c", "a"), dao.getMessagesByPhone("100", 10).map { it.content })
        // As the oldest message, a comes last in the newest-first list.
        assertEquals(SmsRecord(first, "received", "100", "a", 1_000), dao.getMessagesByPhone("100", 10).last())
        assertEquals(listOf("c", "b"), dao.getRecentMessages(2).map { it.content })
        // Only the record at 1000 is older than 2000.
        assertEquals(1, dao.deleteOlderThan(2_000))
        assertEquals(2, dao.getCount())
    }

    @Test
    fun readStatesAreLookedUpByIdAndReplacedPerMessage() = run {
        val dao = smsReadStateDao()
        dao.insertAll(listOf(SmsReadState(1, true, 10, "100"), SmsReadState(2, true, 20, "200")))
        // A second row for msg_id 2 replaces the first instead of adding another.
        dao.insert(SmsReadState(2, false, 30, "200"))
        assertEquals(
            listOf(SmsReadState(1, true, 10, "100"), SmsReadState(2, false, 30, "200")),
            dao.getReadStates(listOf(1, 2, 3)).sortedBy { it.msg_id },
        )
        // An empty id list gives an empty result.
        assertEquals(emptyList<SmsReadState>(), dao.getReadStates(emptyList()))
    }

    @Test
    fun verificationCodesAreKeptOnePerMessage() = run {
        val dao = smsVerificationCodeDao()
        fun code(msgId: Long, code: String, ts: Long) = SmsVerificationCode(msgId, code, "Bank", "snip", ts, "code", 5, "body")
        // insertAll returns the ids of the new rows, here 1 and 2.
        assertEquals(listOf(1L, 2L), dao.insertAll(listOf(code(1, "1111", 1_000), code(2, "2222", 2_000))))
        // Another code for message 1 replaces the old one, so three inserts leave two codes.
        dao.insert(code(1, "3333", 3_000))
        // getAll lists the newest first, 3333 at 3000 before 2222.
        assertEquals(listOf("3333", "2222"), dao.getAll().map { it.code })
        assertEquals(listOf(code(1, "3333", 3_000)), dao.getRecent(1))
        assertTrue(dao.exists(2))
        assertFalse(dao.exists(9))
        dao.updateBody(2, "new body")
        assertEquals("new body", dao.getAll().last().body)
        dao.deleteByMsgId(1)
        assertEquals(1, dao.getCount())
        // Only the code at 2000 remains, and it is older than 2001.
        assertEquals(1, dao.deleteOlderThan(2_001))
        assertEquals(0, dao.getCount())
    }

    @Test
    fun rulesAreListedUpdatedAndCountHits() = run {
        val dao = smsRuleDao()
        val spam = dao.insert(SmsRule(scope = "sender", match_type = "exact", pattern = "10086", created_at = 1_000))
        val ads = dao.insert(SmsRule(enabled = false, scope = "content", match_type = "contains", pattern = "ad", created_at = 2_000))
        // getAll lists the newest rule first.
        assertEquals(listOf(ads, spam), dao.getAll().map { it.id })
        assertEquals(listOf(spam), dao.getEnabled().map { it.id })
        dao.update(dao.getAll().first().copy(enabled = true, note = "on"))
        // bumpHit adds its count, 2 and then 1, for a total of 3, and sets the last hit time to
        // 6000.
        dao.bumpHit(spam, 2, 5_000)
        dao.bumpHit(spam, 1, 6_000)
        assertEquals(listOf(ads, spam), dao.getEnabled().map { it.id })
        assertEquals(SmsRule(spam, true, "sender", "exact", "10086", "", 3, 6_000, 1_000), dao.getAll().last())
        assertEquals(1, dao.deleteById(ads))
        // Deleting the same id a second time reports 0 rows.
        assertEquals(0, dao.deleteById(ads))
        assertEquals(1, dao.countAll())
        dao.deleteAll()
        assertEquals(0, dao.countAll())
    }

    @Test
    fun blockLogIsFoundPagedAndTrimmed() = run {
        val dao = smsBlockedLogDao()
        fun log(msgId: Long, sender: String, at: Long) = SmsBlockedLog(msg_id = msgId, sender = sender, snippet = "s",
            rule_id = 1, rule_pattern = "p", rule_scope = "sender", rule_match = "exact", blocked_path = "poll", blocked_at = at)
        val a = dao.insert(log(11, "100", 1_000))
        val b = dao.insert(log(12, "100", 2_000))
        val c = dao.insert(log(13, "200", 2_000))
        // The newest log for the sender at or after the given time is returned; after 2000 there
        // is none.
        assertEquals(b, dao.findRecentBySender("100", 1_000)!!.id)
        assertNull(dao.findRecentBySender("100", 2_001))
        assertEquals(log(13, "200", 2_000).copy(id = c), dao.findByMsgId(13))
        // update by id fills in the body that the first insert left out.
        dao.update(log(13, "200", 2_000).copy(id = c, body = "full text"))
        assertEquals("full text", dao.findByMsgId(13)!!.body)
        // c and b share 2000, and c comes first by its higher id.
        assertEquals(listOf(c, b), dao.getPaged(null, null, 2).map { it.id })
        assertEquals(listOf(b, a), dao.getPaged(2_000, c, 5).map { it.id })
        // trimTo keeps the two newest rows and drops a.
        dao.trimTo(2)
        assertEquals(listOf(c, b), dao.getPaged(null, null, 5).map { it.id })
        assertEquals(1, dao.deleteById(b))
        assertEquals(1, dao.countAll())
        dao.deleteAll()
        assertEquals(0, dao.countAll())
    }
}
