/*
 * Checks SignalDao. It covers the latest reading, reads by time in ascending or newest-first
 * order, lightweight projections, per-bucket aggregates of rsrp and sinr, and deletes by age,
 * batched and plain.
 */
package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignalTest : DbTest() {

    private fun sig(rsrp: Int, sinr: Int, ts: Long) =
        SignalRecord(rsrp = rsrp, sinr = sinr, rsrq = -10, rssi = -70, rat = "LTE", operator = "Op", timestamp = ts)

    @Test
    fun signalHistoryIsReadByTimeAndBucketsLeaveOutZeroReadings() = run {
        val dao = signalDao()
        assertNull(dao.getLatest())
        // The reading at 2000 has rsrp and sinr of 0, and the one at 62000 has sinr 0, so the test
        // can check that zeros are left out of the aggregates.
        dao.insertAll(listOf(sig(-100, 10, 1_000), sig(0, 0, 2_000), sig(-90, 20, 61_000)))
        val newest = dao.insert(sig(-80, 0, 62_000))
        assertEquals(4, dao.getCount())
        assertEquals(sig(-80, 0, 62_000).copy(id = newest), dao.getLatest())
        assertEquals(listOf(2_000L, 61_000L, 62_000L), dao.getRecordsSince(2_000).map { it.timestamp })
        assertEquals(listOf(62_000L, 61_000L), dao.getRecentRecords(2).map { it.timestamp })
        assertEquals(listOf(62_000L), dao.getRecordsSinceLimited(2_000, 1).map { it.timestamp })
        assertEquals(listOf(SignalLight(61_000, -90, 20), SignalLight(62_000, -80, 0)), dao.getLightweightSince(61_000))
        // With buckets of 60000 ms, 1000 and 2000 fall in bucket 0, where the zero rsrp is dropped
        // and -100 remains; 61000 and 62000 fall in bucket 1, giving an average of -85, a minimum
        // of -90 and a maximum of -80.
        assertEquals(
            listOf(SignalAggregateBucket(0, -100.0, -100.0, -100.0), SignalAggregateBucket(1, -85.0, -90.0, -80.0)),
            dao.getAggregatedRsrpBetween(0, 100_000, 60_000),
        )
        // For sinr the zero at 62000 is dropped as well, so bucket 1 holds only 20.
        assertEquals(
            listOf(SignalAggregateBucket(0, 10.0, 10.0, 10.0), SignalAggregateBucket(1, 20.0, 20.0, 20.0)),
            dao.getAggregatedSinrBetween(0, 100_000, 60_000),
        )
        // Two rows are older than 61000: the batch of 1 deletes one, and the plain delete removes
        // the other.
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThan(61_000))
        assertEquals(2, dao.getCount())
    }
}
