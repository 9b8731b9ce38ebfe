package unnamed

import com.garmevel.core.database.SpeedTestDao
import com.garmevel.core.database.SpeedTestRecord

/**
 * The speed-test runner: measures through [value], stores the
 * record in [store] and hands it to [ref].
 */
@Suppress("UNCHECKED_CAST", "USELESS_CAST")
class SpeedTestCoordinator(
    @JvmField val value: SampleCollector,
    @JvmField val store: SpeedTestDao,
    @JvmField val ref: suspend (SpeedTestResult, SpeedTestRecord) -> Any?,
) {
    suspend fun runSpeedTest(trigger: String): SpeedTestRecord? {
        val sampler = this.value as SampleCollector
        // If measure() gives no result, nothing is stored and the callback is not called.
        val r = sampler.measure() ?: return null
        val rec = SpeedTestRecord(r.timestamp, trigger, r.latencyMs, r.jitterMs, r.downloadMbps, r.uploadMbps, r.bytes)
        val db = this.store as SpeedTestDao
        // The record is stored before the callback, so the callback sees a persisted record.
        db.insert(rec)
        AppLog.info(
            "SpeedTestCoordinator",
            String.format(
                "speedtest($trigger): ↓%.1f ↑%.1f Mbps, %d ms, %.1f MB",
                r.downloadMbps, r.uploadMbps, r.latencyMs, r.bytes / 1048576.0,
            ),
        )
        val notifier = this.ref as suspend (SpeedTestResult, SpeedTestRecord) -> Any?
        notifier.invoke(r, rec)
        return rec
    }

}
