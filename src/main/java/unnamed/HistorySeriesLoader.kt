package unnamed

/**
 * Loads one metric's history over [fromTime, toTime], aggregated into buckets of bucketSize.
 */
class HistorySeriesLoader(
    private val metric: String,
    private val holder: MonitorConfigLoader,
    private val fromTime: Long,
    private val toTime: Long,
    private val bucketSize: Long
) {
    /** バケット番号から、そのバケットの中央の値（開始 + 幅の半分）を返す */
    private fun bucketMidpoint(bucket: Long) = bucket * bucketSize + bucketSize / 2

    /**
     * The DAO rows carry a bucket number, which is mapped to its midpoint. With bucketSize 60000,
     * bucket 3 becomes 180000 + 30000 = 210000. An odd bucketSize loses half a unit to integer
     * division.
     */
    suspend fun load(): List<DownsampledPoint> {
        val db = holder.database
        // An unrecognised metric name yields an empty list rather than an error.
        return when (metric) {
            "memory" -> db.memoryHistoryDao().getAggregatedUsageBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "traffic_rx" -> db.trafficDao().getAggregatedRxBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "traffic_tx" -> db.trafficDao().getAggregatedTxBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "battery" -> db.batteryHistoryDao().getAggregatedLevelBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "cpu" -> db.cpuHistoryDao().getAggregatedUsageBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "temperature" -> db.cpuHistoryDao().getAggregatedTemperatureBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "signal_rsrp" -> db.signalDao().getAggregatedRsrpBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            "signal_sinr" -> db.signalDao().getAggregatedSinrBetween(fromTime, toTime, bucketSize)
                .map { DownsampledPoint(bucketMidpoint(it.bucket), it.avgVal, it.minVal, it.maxVal) }
            else -> emptyList()
        }
    }
}
