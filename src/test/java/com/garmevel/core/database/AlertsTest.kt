/*
 * Checks AlertDao against a real Room database. Paging runs newest first with an id tie-break and
 * a keyset cursor, and accepts filters for level, type, unread and a time window. It also covers
 * reading since a time and deleting by id and by age.
 */
package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Test

class AlertsTest : DbTest() {

    /**
     * Builds an alert in which only the fields these tests filter on vary.
     */
    private fun alert(type: String, level: String, ts: Long, ack: Boolean = false, resolvedAt: Long? = null) =
        AlertRecord(type = type, level = level, message = "m", value = "1", threshold = "2",
            acknowledged = ack, timestamp = ts, resolvedAt = resolvedAt)

    @Test
    fun alertsPageNewestFirstUnderFiltersAndCursor() = run {
        val dao = alertDao()
        val a = dao.insert(alert("temperature", "warning", 1_000))
        val b = dao.insert(alert("temperature", "critical", 2_000, ack = true, resolvedAt = 2_500))
        val c = dao.insert(alert("battery", "warning", 3_000))
        val d = dao.insert(alert("temperature", "warning", 3_000))
        // Wraps getPaged so each case names only its filters; cTs and cId form the cursor, and the
        // result is reduced to ids.
        suspend fun page(level: String? = null, type: String? = null, unread: Boolean = false, start: Long? = null,
                 end: Long? = null, cTs: Long? = null, cId: Long? = null, limit: Int = 10) =
            dao.getPaged(level, type, unread, start, end, cTs, cId, limit).map { it.id }
        // c and d share timestamp 3000 and d comes first, so ties go to the higher id.
        assertEquals(listOf(d, c), page(limit = 2))
        // The cursor (3000, c) skips d, which shares the timestamp but has a higher id.
        assertEquals(listOf(b, a), page(cTs = 3_000, cId = c))
        assertEquals(listOf(d, a), page(level = "warning", type = "temperature"))
        // b, the only acknowledged and resolved alert, is left out.
        assertEquals(listOf(d, c, a), page(unread = true))
        // Only b's timestamp of 2000 falls between 1500 and 2500.
        assertEquals(listOf(b), page(start = 1_500, end = 2_500))
        val since = dao.getRecordsSince(2_000)
        assertEquals(setOf(b, c, d), since.map { it.id }.toSet())
        assertEquals(alert("temperature", "critical", 2_000, ack = true, resolvedAt = 2_500).copy(id = b), since.first())
        dao.deleteById(c)
        // With c already deleted, a and b are older than 3000 and go, which leaves only d.
        assertEquals(2, dao.deleteOlderThan(3_000))
        assertEquals(1, dao.getCount())
    }
}
