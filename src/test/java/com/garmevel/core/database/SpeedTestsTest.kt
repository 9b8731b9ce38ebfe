package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Test

class SpeedTestsTest : DbTest() {

    private fun rec(ts: Long, trigger: String) = SpeedTestRecord(ts, trigger, 20, 3, 93.5, 12.25, 50_000_000)

    @Test
    fun aRunWithTheSameTimestampReplacesTheStoredOne() = run {
        val dao = speedTestDao()
        dao.insert(rec(1_000, "auto"))
        dao.insert(rec(2_000, "auto"))
        dao.insert(rec(2_000, "manual"))
        dao.insert(rec(3_000, "manual"))
        assertEquals(3, dao.getCount())
        assertEquals(listOf(rec(2_000, "manual"), rec(3_000, "manual")), dao.getSince(2_000))
        assertEquals(listOf(3_000L, 2_000L, 1_000L), dao.getRecent().map { it.timestamp })
        assertEquals(listOf(3_000L), dao.getRecent(1).map { it.timestamp })
        assertEquals(1, dao.deleteOlderThan(2_000))
        assertEquals(2, dao.getCount())
    }
}
