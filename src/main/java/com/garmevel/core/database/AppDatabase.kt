/*
 * Defines the Room schema of the local store. The entity list fixes the tables, and Room
 * implements each abstract getter to return the DAO for its area.
 */
package com.garmevel.core.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The app's Room database: fifteen tables at schema version 15. Room builds AppDatabase_Impl, the
 * generated form of this class, and each getter hands out that table area's DAO.
 */
@Database(
    entities = [
        TrafficRecord::class, TrafficHourlyUsage::class, SignalRecord::class, AlertRecord::class,
        SmsRecord::class, SmsReadState::class, SmsVerificationCode::class, SmsRule::class,
        SmsBlockedLog::class, CpuHistoryRecord::class, MemoryHistoryRecord::class,
        BatteryHistoryRecord::class, MailSendRecord::class, ConsoleHistoryRecord::class,
        SpeedTestRecord::class,
    ],
    version = 15,
    exportSchema = false,
)
/**
 * exportSchema = false stops Room from writing a schema file at build time. Any change to a listed
 * entity's columns needs the version raised above 15, or Room refuses to open the existing
 * database.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun trafficDao(): TrafficDao

    abstract fun trafficHourlyDao(): TrafficHourlyDao

    abstract fun signalDao(): SignalDao

    abstract fun alertDao(): AlertDao

    abstract fun smsDao(): SmsDao

    abstract fun smsReadStateDao(): SmsReadStateDao

    abstract fun smsVerificationCodeDao(): SmsVerificationCodeDao

    abstract fun smsRuleDao(): SmsRuleDao

    abstract fun smsBlockedLogDao(): SmsBlockedLogDao

    abstract fun cpuHistoryDao(): CpuHistoryDao

    abstract fun memoryHistoryDao(): MemoryHistoryDao

    abstract fun batteryHistoryDao(): BatteryHistoryDao

    abstract fun mailSendRecordDao(): MailSendRecordDao

    abstract fun consoleHistoryDao(): ConsoleHistoryDao

    abstract fun speedTestDao(): SpeedTestDao
}
