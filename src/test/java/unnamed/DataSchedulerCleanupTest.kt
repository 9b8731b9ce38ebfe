package unnamed

import androidx.room.Room
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AlertRecord
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.SignalRecord
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The scheduler's database rules: the clean-up by retention, and the hourly traffic sampler. */
@RunWith(RobolectricTestRunner::class)
class DataSchedulerCleanupTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val config = AppConfig(context).apply { prefs.edit().putInt("monitor_retention_days", 2).commit() }
    private val modem = ModemDefaults(AppContext(ConfigHolder2(config, ResponseCache { })), GoformClient(GoformClient2(config)),
        ModemServices(context, AtChannel("127.0.0.1", 0)))
    private val scheduler = DataScheduler(db, WebSocketManager(), config, SystemStatsReader(context), modem, ConnectionMonitor(modem),
        null, db.smsReadStateDao(), db.smsVerificationCodeDao(), true)

    @After
    fun close() = db.close()

    /** cleanOldData removes history past monitor_retention_days and alerts past 30 days, and keeps the rest. */
    @Test
    fun cleanupKeepsRowsWithinRetention() = runBlocking {
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        for (age in listOf(3 * day, 1 * day, 0L)) {
            db.cpuHistoryDao().insert(CpuHistoryRecord(usagePercent = 10.0, coreCount = 4, maxFreqMhz = 0.0, temperature = 0.0, timestamp = now - age))
            db.signalDao().insert(SignalRecord(rsrp = -90, sinr = 1, rsrq = -9, rssi = -65, rat = "LTE", operator = "", timestamp = now - age))
        }
        for (age in listOf(31 * day, 3 * day)) {
            db.alertDao().insert(AlertRecord(type = "battery", level = "warning", message = "", value = "", threshold = "", timestamp = now - age))
        }

        DataScheduler.cleanOldData(scheduler)

        assertEquals(listOf(now - day, now), db.cpuHistoryDao().getRecordsSince(0).map { it.timestamp }.sorted())
        assertEquals(2, db.signalDao().getCount())
        assertEquals(listOf(now - 3 * day), db.alertDao().getRecordsSince(0).map { it.timestamp })
    }

    /** The first reading and a counter that went back record nothing; a rise adds its delta to the hour. */
    @Test
    fun hourlySamplerRecordsOnlyRises() = runBlocking {
        scheduler.recordTrafficHourly(1000, 100)
        scheduler.recordTrafficHourly(1500, 300)
        scheduler.recordTrafficHourly(200, 50)
        scheduler.recordTrafficHourly(700, 60)
        val rows = db.trafficHourlyDao().listBetween(0, Long.MAX_VALUE)
        assertEquals(listOf(1000L to 210L), rows.map { it.rxBytes to it.txBytes })
        assertEquals(true, config.prefs.getString("traffic_hourly_sampler", null)!!.contains("\"rx\":700"))
    }
}
