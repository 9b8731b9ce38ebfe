package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Test

/** CPU, memory and battery history. */
class SystemHistoryTest : DbTest() {

    private fun cpu(usage: Double, temp: Double, ts: Long) = CpuHistoryRecord(
        usagePercent = usage, coreCount = 4, maxFreqMhz = 1800.0, temperature = temp, timestamp = ts)

    private fun mem(percent: Double, ts: Long) =
        MemoryHistoryRecord(total = 1000, used = (percent * 10).toLong(), available = 1000 - (percent * 10).toLong(),
            usagePercent = percent, timestamp = ts)

    private fun bat(level: Int, ts: Long) =
        BatteryHistoryRecord(level = level, isCharging = level % 2 == 0, temperature = 30.5, voltage = 4.1, timestamp = ts)

    @Test
    fun cpuHistoryIsReadByTimeBucketedAndPruned() = run {
        val dao = cpuHistoryDao()
        dao.insertAll(listOf(cpu(10.0, 40.0, 1_000), cpu(30.0, 50.0, 2_000)))
        val id = dao.insert(cpu(50.0, 60.0, 61_000))
        assertEquals(3, dao.getCount())
        assertEquals(listOf(cpu(50.0, 60.0, 61_000).copy(id = id)), dao.getRecentRecords(1))
        assertEquals(listOf(2_000L, 61_000L), dao.getRecordsSince(2_000).map { it.timestamp })
        assertEquals(listOf(61_000L, 2_000L), dao.getRecordsSinceLimited(0, 2).map { it.timestamp })
        assertEquals(listOf(CpuHistoryLight(61_000, 50.0, 60.0)), dao.getLightweightSince(3_000))
        assertEquals(
            listOf(CpuAggregateBucket(0, 20.0, 10.0, 30.0), CpuAggregateBucket(1, 50.0, 50.0, 50.0)),
            dao.getAggregatedUsageBetween(0, 61_000, 60_000),
        )
        assertEquals(listOf(CpuAggregateBucket(0, 45.0, 40.0, 50.0)), dao.getAggregatedTemperatureBetween(0, 60_000, 60_000))
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThan(61_000))
        assertEquals(1, dao.getCount())
    }

    @Test
    fun memoryHistoryIsReadByTimeBucketedAndPruned() = run {
        val dao = memoryHistoryDao()
        dao.insertAll(listOf(mem(20.0, 1_000), mem(40.0, 2_000)))
        val id = dao.insert(mem(70.0, 61_000))
        assertEquals(3, dao.getCount())
        assertEquals(listOf(mem(40.0, 2_000).copy(id = id - 1), mem(70.0, 61_000).copy(id = id)), dao.getRecordsSince(2_000))
        assertEquals(listOf(61_000L, 2_000L), dao.getRecordsSinceLimited(0, 2).map { it.timestamp })
        assertEquals(
            listOf(MemoryAggregateBucket(0, 30.0, 20.0, 40.0), MemoryAggregateBucket(1, 70.0, 70.0, 70.0)),
            dao.getAggregatedUsageBetween(0, 61_000, 60_000),
        )
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThan(61_000))
        assertEquals(listOf(61_000L), dao.getRecordsSince(0).map { it.timestamp })
    }

    @Test
    fun batteryHistoryIsReadByTimeBucketedAndPruned() = run {
        val dao = batteryHistoryDao()
        dao.insertAll(listOf(bat(80, 1_000), bat(71, 2_000)))
        val id = dao.insert(bat(60, 61_000))
        assertEquals(3, dao.getCount())
        assertEquals(listOf(bat(60, 61_000).copy(id = id)), dao.getRecentRecords(1))
        assertEquals(listOf(bat(71, 2_000).copy(id = id - 1), bat(60, 61_000).copy(id = id)), dao.getRecordsSince(2_000))
        assertEquals(listOf(61_000L, 2_000L), dao.getRecordsSinceLimited(0, 2).map { it.timestamp })
        assertEquals(listOf(BatteryLight(2_000, 71), BatteryLight(61_000, 60)), dao.getLightweightSince(2_000))
        assertEquals(
            listOf(BatteryAggregateBucket(0, 75.5, 71.0, 80.0), BatteryAggregateBucket(1, 60.0, 60.0, 60.0)),
            dao.getAggregatedLevelBetween(0, 61_000, 60_000),
        )
        assertEquals(1, dao.deleteOlderThanBatched(61_000, 1))
        assertEquals(1, dao.deleteOlderThan(61_000))
        assertEquals(1, dao.getCount())
    }
}
