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

/** cleanOldData removes history past monitor_retention_days and alerts past 30 days, and keeps the rest. */
@RunWith(RobolectricTestRunner::class)
class DataSchedulerCleanupTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun cleanupKeepsRowsWithinRetention() = runBlocking {
        val config = AppConfig(context).apply { prefs.edit().putInt("monitor_retention_days", 2).commit() }
        val modem = ModemDefaults(AppContext(ConfigHolder2(config, ResponseCache { })), GoformClient(GoformClient2(config)),
            ModemServices(context, AtChannel("127.0.0.1", 0)))
        val scheduler = DataScheduler(db, WebSocketManager(), config, SystemStatsReader(context), modem, ConnectionMonitor(modem),
            null, db.smsReadStateDao(), db.smsVerificationCodeDao(), true)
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
}
