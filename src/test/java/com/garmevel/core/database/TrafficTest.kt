package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TrafficTest : DbTest() {

    private fun rec(rx: Long, tx: Long, ts: Long) =
        TrafficRecord(rxBytes = rx * 10, txBytes = tx * 10, rxSpeed = rx, txSpeed = tx, timestamp = ts)

    @Test
    fun trafficRecordsAreReadByTimeBucketedAndPrunedInBatches() = run {
        val dao = trafficDao()
        assertNull(dao.getLatest())
        dao.insertAll(listOf(rec(100, 10, 1_000), rec(300, 30, 30_000), rec(500, 50, 61_000)))
        val newest = dao.insert(rec(700, 70, 125_000))
        assertEquals(4, dao.getCount())
        assertEquals(listOf(30_000L, 61_000L, 125_000L), dao.getRecordsSince(30_000).map { it.timestamp })
        assertEquals(listOf(125_000L, 61_000L), dao.getRecordsSinceLimited(0, 2).map { it.timestamp })
        assertEquals(rec(700, 70, 125_000).copy(id = newest), dao.getLatest())
        assertEquals(listOf(125_000L), dao.getRecentRecords(1).map { it.timestamp })
        assertEquals(listOf(TrafficLight(125_000, 700, 70)), dao.getLightweightSince(100_000))
        // 60 s buckets: 1 000 and 30 000 share bucket 0; the end bound is inclusive.
        assertEquals(
            listOf(TrafficAggregateBucket(0, 200.0, 100.0, 300.0), TrafficAggregateBucket(1, 500.0, 500.0, 500.0)),
            dao.getAggregatedRxBetween(0, 61_000, 60_000),
        )
        assertEquals(listOf(TrafficAggregateBucket(2, 70.0, 70.0, 70.0)), dao.getAggregatedTxBetween(62_000, 200_000, 60_000))
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(0, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThan(125_000))
        assertEquals(listOf(125_000L), dao.getRecordsSince(0).map { it.timestamp })
    }

    @Test
    fun hourlyUsageAddsToTheHourOrStartsIt() = run {
        val dao = trafficHourlyDao()
        assertNull(dao.earliestHourStart())
        dao.addUsage(3_600_000, 10, 1, 100)
        dao.addUsage(3_600_000, 5, 2, 200)
        dao.addUsage(7_200_000, 7, 7, 300)
        dao.insertIgnore(TrafficHourlyUsage(3_600_000, 999, 999, 999))
        assertEquals(0, dao.incrementHour(0, 1, 1, 1))
        assertEquals(
            listOf(TrafficHourlyUsage(3_600_000, 15, 3, 200), TrafficHourlyUsage(7_200_000, 7, 7, 300)),
            dao.listBetween(3_600_000, 7_200_000),
        )
        assertEquals(listOf(TrafficHourlyUsage(7_200_000, 7, 7, 300)), dao.listBetween(3_600_001, 9_000_000))
        assertEquals(2, dao.getCount())
        assertEquals(3_600_000L, dao.earliestHourStart())
    }
}
