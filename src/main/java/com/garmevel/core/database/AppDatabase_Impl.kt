/*
 * Defines the Room database for fifteen tables holding traffic, signal, alert, SMS, device
 * history, mail, console and speed-test records. createOpenDelegate supplies the SQL that builds
 * and drops the schema, a trigger cleanup run before migrations, and a validator that compares
 * each live table with an expected column and index description. createInvalidationTracker and
 * clearAllTables name the same fifteen tables. Each DAO accessor hands out one lazily built
 * implementation bound to this database. The CREATE statements, the validator and the table lists
 * must stay in step, because a table or column changed in one place but not the others makes
 * validation report a mismatch.
 */
package com.garmevel.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate.ValidationResult
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo.ForeignKey
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import androidx.room.RoomOpenDelegate as OpenHelperDelegate
import androidx.room.util.TableInfo as TableSchema
import androidx.room.util.TableInfo.Column as CpuStat
import androidx.room.util.TableInfo.Index as DiskStat
import androidx.sqlite.SQLiteConnection as Database

/**
 * Subclass of AppDatabase that implements its abstract DAO getters and the RoomDatabase hooks. Its
 * only fields are the fifteen lazy DAO holders. The override methods build fresh maps, lists and
 * delegate objects each time they are called.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {

  /**
   * Uses Kotlin's lazy in its default synchronized mode. The first caller of trafficDao() builds
   * TrafficDao_Impl with this database, and every later caller on any thread gets that same
   * instance. No DAO is built until it is asked for, and the other holders below follow the same
   * pattern for their own DAO types.
   */
  private val _trafficDao: Lazy<TrafficDao> = lazy { TrafficDao_Impl(this) }

  private val _trafficHourlyDao: Lazy<TrafficHourlyDao> = lazy { TrafficHourlyDao_Impl(this) }

  private val _signalDao: Lazy<SignalDao> = lazy { SignalDao_Impl(this) }

  private val _alertDao: Lazy<AlertDao> = lazy { AlertDao_Impl(this) }

  private val _smsDao: Lazy<SmsDao> = lazy { SmsDao_Impl(this) }

  private val _smsReadStateDao: Lazy<SmsReadStateDao> = lazy { SmsReadStateDao_Impl(this) }

  private val _smsVerificationCodeDao: Lazy<SmsVerificationCodeDao> = lazy {
      SmsVerificationCodeDao_Impl(this) }

  private val _smsRuleDao: Lazy<SmsRuleDao> = lazy { SmsRuleDao_Impl(this) }

  private val _smsBlockedLogDao: Lazy<SmsBlockedLogDao> = lazy { SmsBlockedLogDao_Impl(this) }

  private val _cpuHistoryDao: Lazy<CpuHistoryDao> = lazy { CpuHistoryDao_Impl(this) }

  private val _memoryHistoryDao: Lazy<MemoryHistoryDao> = lazy { MemoryHistoryDao_Impl(this) }

  private val _batteryHistoryDao: Lazy<BatteryHistoryDao> = lazy { BatteryHistoryDao_Impl(this) }

  private val _mailSendRecordDao: Lazy<MailSendRecordDao> = lazy { MailSendRecordDao_Impl(this) }

  private val _consoleHistoryDao: Lazy<ConsoleHistoryDao> = lazy { ConsoleHistoryDao_Impl(this) }

  private val _speedTestDao: Lazy<SpeedTestDao> = lazy { SpeedTestDao_Impl(this) }

  /**
   * Builds a new open delegate on each call. The delegate carries the schema version, the identity
   * hashes and the callbacks that create, drop, clean up and validate tables on a raw SQLite
   * connection.
   */
  public override fun createOpenDelegate(): OpenHelperDelegate {
    // The first argument, 15, is the schema version this delegate stands for, and the two strings
    // are identity hashes. The first string is the same literal that createAllTables writes into
    // room_master_table, so changing one without the other makes a freshly created database
    // disagree with its own stored hash.
    val _openDelegate: OpenHelperDelegate = object : OpenHelperDelegate(15,
        "2455787efb94e4e5020a299151af5858", "8f4ba3b76fe43a3677845c9d5d1b19e3") {
      // Runs each statement in order on the given connection. Every table and index uses IF NOT
      // EXISTS, so a second run over an existing schema adds nothing and does not fail on objects
      // already present. Each index statement follows its table because SQLite rejects an index on
      // a missing table.
      public override fun createAllTables(connection: Database) {
        // With AUTOINCREMENT, SQLite hands out ids larger than any id ever used in the table, so
        // ids of deleted rows are not reused. The same holds for every other table below declared
        // this way.
        useResource("CREATE TABLE IF NOT EXISTS `traffic_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rxBytes` INTEGER NOT NULL, `txBytes` INTEGER NOT NULL, `rxSpeed` INTEGER NOT NULL, `txSpeed` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        // Plain index on timestamp, so reads filtered or ordered by time need not scan the whole
        // table. Its name and column must match the index entry built in onValidateSchema.
        useResource("CREATE INDEX IF NOT EXISTS `index_traffic_records_timestamp` ON `traffic_records` (`timestamp`)", connection)
        // hourStart is the whole primary key, so the table holds at most one row per hourStart
        // value. A second insert with the same value conflicts with the first unless the insert
        // states how the conflict is resolved.
        useResource("CREATE TABLE IF NOT EXISTS `traffic_hourly` (`hourStart` INTEGER NOT NULL, `rxBytes` INTEGER NOT NULL, `txBytes` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`hourStart`))", connection)
        useResource("CREATE TABLE IF NOT EXISTS `signal_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rsrp` INTEGER NOT NULL, `sinr` INTEGER NOT NULL, `rsrq` INTEGER NOT NULL, `rssi` INTEGER NOT NULL, `rat` TEXT NOT NULL, `operator` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_signal_history_timestamp` ON `signal_history` (`timestamp`)", connection)
        // resolvedAt is the only column here without NOT NULL, so it alone can hold NULL, and the
        // validator marks it nullable to match.
        useResource("CREATE TABLE IF NOT EXISTS `alert_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `level` TEXT NOT NULL, `message` TEXT NOT NULL, `value` TEXT NOT NULL, `threshold` TEXT NOT NULL, `acknowledged` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `count` INTEGER NOT NULL, `firstSeenAt` INTEGER NOT NULL, `resolvedAt` INTEGER)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_alert_records_timestamp` ON `alert_records` (`timestamp`)", connection)
        // A separate index on acknowledged alone. Together with the other two, every insert into
        // alert_records updates three indexes.
        useResource("CREATE INDEX IF NOT EXISTS `index_alert_records_acknowledged` ON `alert_records` (`acknowledged`)", connection)
        // Composite index over type, then level. By SQLite's leftmost-column rule it serves WHERE
        // type = ? as well as WHERE type = ? AND level = ?, but not a filter on level alone.
        useResource("CREATE INDEX IF NOT EXISTS `index_alert_records_type_level` ON `alert_records` (`type`, `level`)", connection)
        // sms_records gets no index besides its primary key, so queries filtering on phoneNumber
        // or timestamp read the whole table.
        useResource("CREATE TABLE IF NOT EXISTS `sms_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `direction` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        // Keyed by msg_id instead of an AUTOINCREMENT id, so the caller supplies the key, and a
        // second row for the same msg_id conflicts with the existing one.
        useResource("CREATE TABLE IF NOT EXISTS `sms_read_state` (`msg_id` INTEGER NOT NULL, `read` INTEGER NOT NULL, `first_seen` INTEGER NOT NULL, `phone` TEXT NOT NULL, PRIMARY KEY(`msg_id`))", connection)
        // Also keyed by msg_id alone, so at most one row is stored per msg_id value.
        useResource("CREATE TABLE IF NOT EXISTS `sms_verification_codes` (`msg_id` INTEGER NOT NULL, `code` TEXT NOT NULL, `source` TEXT NOT NULL, `snippet` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `keyword` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `body` TEXT NOT NULL, PRIMARY KEY(`msg_id`))", connection)
        // The index on enabled lets lookups filtered by that column use the index instead of
        // scanning every rule.
        useResource("CREATE TABLE IF NOT EXISTS `sms_rule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enabled` INTEGER NOT NULL, `scope` TEXT NOT NULL, `match_type` TEXT NOT NULL, `pattern` TEXT NOT NULL, `note` TEXT NOT NULL, `hit_count` INTEGER NOT NULL, `last_hit_at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_sms_rule_enabled` ON `sms_rule` (`enabled`)", connection)
        // rule_id and msg_id are plain INTEGER columns with no foreign key. Deleting a rule or a
        // message therefore leaves its log rows in place.
        useResource("CREATE TABLE IF NOT EXISTS `sms_blocked_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msg_id` INTEGER NOT NULL, `sender` TEXT NOT NULL, `snippet` TEXT NOT NULL, `body` TEXT NOT NULL, `rule_id` INTEGER NOT NULL, `rule_pattern` TEXT NOT NULL, `rule_scope` TEXT NOT NULL, `rule_match` TEXT NOT NULL, `blocked_path` TEXT NOT NULL, `blocked_at` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_sms_blocked_log_blocked_at` ON `sms_blocked_log` (`blocked_at`)", connection)
        // The msg_id index is not unique, so several log rows may share one msg_id, and lookups by
        // message avoid a full scan.
        useResource("CREATE INDEX IF NOT EXISTS `index_sms_blocked_log_msg_id` ON `sms_blocked_log` (`msg_id`)", connection)
        // usagePercent, maxFreqMhz and temperature are REAL, so they hold floating-point values.
        // The validator expects REAL for the same three columns.
        useResource("CREATE TABLE IF NOT EXISTS `cpu_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `usagePercent` REAL NOT NULL, `coreCount` INTEGER NOT NULL, `maxFreqMhz` REAL NOT NULL, `temperature` REAL NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_cpu_history_timestamp` ON `cpu_history` (`timestamp`)", connection)
        useResource("CREATE TABLE IF NOT EXISTS `memory_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `total` INTEGER NOT NULL, `used` INTEGER NOT NULL, `available` INTEGER NOT NULL, `usagePercent` REAL NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_memory_history_timestamp` ON `memory_history` (`timestamp`)", connection)
        useResource("CREATE TABLE IF NOT EXISTS `battery_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `level` INTEGER NOT NULL, `isCharging` INTEGER NOT NULL, `temperature` REAL NOT NULL, `voltage` REAL NOT NULL, `timestamp` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_battery_history_timestamp` ON `battery_history` (`timestamp`)", connection)
        // The three single-column indexes on sent_at, channel and outcome each serve filters on
        // their own column. A filter on channel and outcome together normally lets SQLite use only
        // one of them.
        useResource("CREATE TABLE IF NOT EXISTS `mail_send_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel` TEXT NOT NULL, `scene` TEXT NOT NULL, `subject` TEXT NOT NULL, `recipient` TEXT NOT NULL, `outcome` TEXT NOT NULL, `success` INTEGER NOT NULL, `error` TEXT NOT NULL, `sent_at` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_mail_send_records_sent_at` ON `mail_send_records` (`sent_at`)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_mail_send_records_channel` ON `mail_send_records` (`channel`)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_mail_send_records_outcome` ON `mail_send_records` (`outcome`)", connection)
        // exit_code is the one nullable column in console_history, so a row can be stored without
        // an exit code. Every other column, including stdout and stderr, must be non-null.
        useResource("CREATE TABLE IF NOT EXISTS `console_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel` TEXT NOT NULL, `command` TEXT NOT NULL, `as_root` INTEGER NOT NULL, `exit_code` INTEGER, `stdout` TEXT NOT NULL, `stderr` TEXT NOT NULL, `ok` INTEGER NOT NULL, `truncated` INTEGER NOT NULL, `duration_ms` INTEGER NOT NULL, `source` TEXT NOT NULL, `created_at` INTEGER NOT NULL)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_console_history_created_at` ON `console_history` (`created_at`)", connection)
        useResource("CREATE INDEX IF NOT EXISTS `index_console_history_channel` ON `console_history` (`channel`)", connection)
        // timestamp is the primary key and there is no separate id column, so two speed tests
        // recorded with the same timestamp value conflict.
        useResource("CREATE TABLE IF NOT EXISTS `speedtest_history` (`timestamp` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `latencyMs` INTEGER NOT NULL, `jitterMs` INTEGER NOT NULL, `downloadMbps` REAL NOT NULL, `uploadMbps` REAL NOT NULL, `bytesUsed` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))", connection)
        // room_master_table is where Room stores the identity hash of the schema this delegate
        // describes.
        useResource("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection)
        // INSERT OR REPLACE under the fixed id 42 keeps a single row. Rerunning createAllTables
        // overwrites the stored hash instead of adding a second row.
        useResource("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2455787efb94e4e5020a299151af5858')", connection)
      }

      // Drops the fifteen entity tables, and SQLite removes each table's indexes with it.
      // room_master_table is left in place. IF EXISTS lets the call succeed on a database where
      // some tables are already gone.
      public override fun dropAllTables(connection: Database) {
        // Tables are dropped in the order they were created, and with no foreign keys between them
        // the order has no effect on the outcome.
        useResource("DROP TABLE IF EXISTS `traffic_records`", connection)
        useResource("DROP TABLE IF EXISTS `traffic_hourly`", connection)
        useResource("DROP TABLE IF EXISTS `signal_history`", connection)
        useResource("DROP TABLE IF EXISTS `alert_records`", connection)
        useResource("DROP TABLE IF EXISTS `sms_records`", connection)
        useResource("DROP TABLE IF EXISTS `sms_read_state`", connection)
        useResource("DROP TABLE IF EXISTS `sms_verification_codes`", connection)
        useResource("DROP TABLE IF EXISTS `sms_rule`", connection)
        useResource("DROP TABLE IF EXISTS `sms_blocked_log`", connection)
        useResource("DROP TABLE IF EXISTS `cpu_history`", connection)
        useResource("DROP TABLE IF EXISTS `memory_history`", connection)
        useResource("DROP TABLE IF EXISTS `battery_history`", connection)
        useResource("DROP TABLE IF EXISTS `mail_send_records`", connection)
        useResource("DROP TABLE IF EXISTS `console_history`", connection)
        useResource("DROP TABLE IF EXISTS `speedtest_history`", connection)
      }

      // Left empty, so no rows or extra setup are added after the tables are created.
      public override fun onCreate(connection: Database) {
      }

      // On every open, passes the connection to the base class so that the tracker from
      // createInvalidationTracker is initialised on it.
      public override fun onOpen(connection: Database) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations are applied. It gathers every trigger name into a list and closes
      // the query before dropping anything, so no DROP runs while the query over sqlite_master is
      // still being stepped.
      public override fun onPreMigrate(connection: Database) {
        // Drop FTS content sync triggers left in the database before migrating
        val _existingTriggers: List<String> = buildList {
          // use closes the statement even if stepping throws. Each step yields one trigger row,
          // whose name is read from column 0.
          connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _statement ->
            while (_statement.step()) {
              add(_statement.getText(0))
            }
          }
        }
        // A database with no triggers yields an empty list, and the loop then does nothing.
        for (_triggerName in _existingTriggers) {
          // The false argument makes the prefix match case-sensitive. A trigger named
          // room_fts_content_sync_x_BEFORE_UPDATE is dropped, while ROOM_FTS_CONTENT_SYNC_x, or a
          // trigger with any other name, is kept.
          if (_triggerName.startsWith("room_fts_content_sync_", false)) {
            useResource("DROP TRIGGER IF EXISTS " + _triggerName, connection)
          }
        }
      }

      // Left empty, so no SQL runs after migrations finish.
      public override fun onPostMigrate(connection: Database) {
      }

      // Checks the fifteen tables one at a time, in the order createAllTables creates them. For
      // each table it builds the expected TableSchema from column, foreign-key and index
      // descriptions, then reads the live schema with readTableInfo. It returns a failed result at
      // the first table that differs, so later tables go unchecked. Only when all fifteen match
      // does it return success with no message.
      public override fun onValidateSchema(connection: Database): ValidationResult {
        // Column map keyed by column name. Each key must equal the name passed inside its CpuStat,
        // because the comparison works from these entries.
        val _columnsTrafficRecords: MutableMap<String, CpuStat> = mutableMapOf()
        // After the name come the declared type, whether the column is NOT NULL, and its
        // primary-key position. Position 1 marks the first and only key column, and 0 marks a
        // column outside the key. The null stands for no declared default value.
        _columnsTrafficRecords.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsTrafficRecords.put("rxBytes", CpuStat("rxBytes", "INTEGER", true, 0, null, 1))
        _columnsTrafficRecords.put("txBytes", CpuStat("txBytes", "INTEGER", true, 0, null, 1))
        _columnsTrafficRecords.put("rxSpeed", CpuStat("rxSpeed", "INTEGER", true, 0, null, 1))
        _columnsTrafficRecords.put("txSpeed", CpuStat("txSpeed", "INTEGER", true, 0, null, 1))
        _columnsTrafficRecords.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        // Empty because no table in this schema declares a foreign key, and the same holds for
        // every table below.
        val _foreignKeysTrafficRecords: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesTrafficRecords: MutableSet<DiskStat> = mutableSetOf()
        // DiskStat here is the private helper taking the index name, its column list, one sort
        // order per column and a uniqueness flag. false marks a non-unique index, matching the
        // plain CREATE INDEX statement.
        _indicesTrafficRecords.add(DiskStat("index_traffic_records_timestamp", listOf("timestamp"), listOf("ASC"), false))
        val _infoTrafficRecords: TableSchema = TableSchema("traffic_records", _columnsTrafficRecords, _foreignKeysTrafficRecords, _indicesTrafficRecords)
        // Reads what SQLite actually holds for the table on this connection. A table that was
        // never created yields a schema with no columns, which then fails the comparison.
        val _existingTrafficRecords: TableSchema = readTableInfo("traffic_records", connection)
        // equals compares the name, columns, foreign keys and indexes as maps and sets, so the
        // order in which columns were put or indexes added does not matter.
        if (!_infoTrafficRecords.equals(_existingTrafficRecords)) {
          // The message names the table and its entity class, then prints both descriptions,
          // starting "traffic_records(com.garmevel.core.database.TrafficRecord).\n Expected:\n".
          // The differing column can be read off by comparing the Expected and Found parts.
          return ValidationResult(false, "traffic_records(com.garmevel.core.database.TrafficRecord).\n Expected:\n${_infoTrafficRecords}\n Found:\n${_existingTrafficRecords}")
        }
        // hourStart carries primary-key position 1 and no index is expected, matching the
        // traffic_hourly CREATE statement.
        val _columnsTrafficHourly: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsTrafficHourly.put("hourStart", CpuStat("hourStart", "INTEGER", true, 1, null, 1))
        _columnsTrafficHourly.put("rxBytes", CpuStat("rxBytes", "INTEGER", true, 0, null, 1))
        _columnsTrafficHourly.put("txBytes", CpuStat("txBytes", "INTEGER", true, 0, null, 1))
        _columnsTrafficHourly.put("updatedAt", CpuStat("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysTrafficHourly: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesTrafficHourly: MutableSet<DiskStat> = mutableSetOf()
        val _infoTrafficHourly: TableSchema = TableSchema("traffic_hourly", _columnsTrafficHourly, _foreignKeysTrafficHourly, _indicesTrafficHourly)
        val _existingTrafficHourly: TableSchema = readTableInfo("traffic_hourly", connection)
        if (!_infoTrafficHourly.equals(_existingTrafficHourly)) {
          return ValidationResult(false, "traffic_hourly(com.garmevel.core.database.TrafficHourlyUsage).\n Expected:\n${_infoTrafficHourly}\n Found:\n${_existingTrafficHourly}")
        }
        // signal_history expects eight columns, with id as the key, and the single timestamp
        // index.
        val _columnsSignalHistory: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSignalHistory.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsSignalHistory.put("rsrp", CpuStat("rsrp", "INTEGER", true, 0, null, 1))
        _columnsSignalHistory.put("sinr", CpuStat("sinr", "INTEGER", true, 0, null, 1))
        _columnsSignalHistory.put("rsrq", CpuStat("rsrq", "INTEGER", true, 0, null, 1))
        _columnsSignalHistory.put("rssi", CpuStat("rssi", "INTEGER", true, 0, null, 1))
        _columnsSignalHistory.put("rat", CpuStat("rat", "TEXT", true, 0, null, 1))
        _columnsSignalHistory.put("operator", CpuStat("operator", "TEXT", true, 0, null, 1))
        _columnsSignalHistory.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysSignalHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSignalHistory: MutableSet<DiskStat> = mutableSetOf()
        _indicesSignalHistory.add(DiskStat("index_signal_history_timestamp", listOf("timestamp"), listOf("ASC"), false))
        val _infoSignalHistory: TableSchema = TableSchema("signal_history", _columnsSignalHistory, _foreignKeysSignalHistory, _indicesSignalHistory)
        val _existingSignalHistory: TableSchema = readTableInfo("signal_history", connection)
        if (!_infoSignalHistory.equals(_existingSignalHistory)) {
          return ValidationResult(false, "signal_history(com.garmevel.core.database.SignalRecord).\n Expected:\n${_infoSignalHistory}\n Found:\n${_existingSignalHistory}")
        }
        // alert_records expects eleven columns and three indexes, one of them over two columns.
        val _columnsAlertRecords: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsAlertRecords.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsAlertRecords.put("type", CpuStat("type", "TEXT", true, 0, null, 1))
        _columnsAlertRecords.put("level", CpuStat("level", "TEXT", true, 0, null, 1))
        _columnsAlertRecords.put("message", CpuStat("message", "TEXT", true, 0, null, 1))
        _columnsAlertRecords.put("value", CpuStat("value", "TEXT", true, 0, null, 1))
        _columnsAlertRecords.put("threshold", CpuStat("threshold", "TEXT", true, 0, null, 1))
        _columnsAlertRecords.put("acknowledged", CpuStat("acknowledged", "INTEGER", true, 0, null, 1))
        _columnsAlertRecords.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        _columnsAlertRecords.put("count", CpuStat("count", "INTEGER", true, 0, null, 1))
        _columnsAlertRecords.put("firstSeenAt", CpuStat("firstSeenAt", "INTEGER", true, 0, null, 1))
        // false in the third argument marks resolvedAt as nullable, matching its declaration
        // without NOT NULL.
        _columnsAlertRecords.put("resolvedAt", CpuStat("resolvedAt", "INTEGER", false, 0, null, 1))
        val _foreignKeysAlertRecords: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesAlertRecords: MutableSet<DiskStat> = mutableSetOf()
        _indicesAlertRecords.add(DiskStat("index_alert_records_timestamp", listOf("timestamp"), listOf("ASC"), false))
        _indicesAlertRecords.add(DiskStat("index_alert_records_acknowledged", listOf("acknowledged"), listOf("ASC"), false))
        // Two columns need two sort orders, listed in the same order as the columns.
        _indicesAlertRecords.add(DiskStat("index_alert_records_type_level", listOf("type", "level"), listOf("ASC", "ASC"), false))
        val _infoAlertRecords: TableSchema = TableSchema("alert_records", _columnsAlertRecords, _foreignKeysAlertRecords, _indicesAlertRecords)
        val _existingAlertRecords: TableSchema = readTableInfo("alert_records", connection)
        if (!_infoAlertRecords.equals(_existingAlertRecords)) {
          return ValidationResult(false, "alert_records(com.garmevel.core.database.AlertRecord).\n Expected:\n${_infoAlertRecords}\n Found:\n${_existingAlertRecords}")
        }
        // No index is expected here, so an index added to sms_records in SQL alone makes this
        // comparison fail.
        val _columnsSmsRecords: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSmsRecords.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsSmsRecords.put("direction", CpuStat("direction", "TEXT", true, 0, null, 1))
        _columnsSmsRecords.put("phoneNumber", CpuStat("phoneNumber", "TEXT", true, 0, null, 1))
        _columnsSmsRecords.put("content", CpuStat("content", "TEXT", true, 0, null, 1))
        _columnsSmsRecords.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysSmsRecords: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSmsRecords: MutableSet<DiskStat> = mutableSetOf()
        val _infoSmsRecords: TableSchema = TableSchema("sms_records", _columnsSmsRecords, _foreignKeysSmsRecords, _indicesSmsRecords)
        val _existingSmsRecords: TableSchema = readTableInfo("sms_records", connection)
        if (!_infoSmsRecords.equals(_existingSmsRecords)) {
          return ValidationResult(false, "sms_records(com.garmevel.core.database.SmsRecord).\n Expected:\n${_infoSmsRecords}\n Found:\n${_existingSmsRecords}")
        }
        // sms_read_state expects msg_id as its only key column and no index.
        val _columnsSmsReadState: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSmsReadState.put("msg_id", CpuStat("msg_id", "INTEGER", true, 1, null, 1))
        _columnsSmsReadState.put("read", CpuStat("read", "INTEGER", true, 0, null, 1))
        _columnsSmsReadState.put("first_seen", CpuStat("first_seen", "INTEGER", true, 0, null, 1))
        _columnsSmsReadState.put("phone", CpuStat("phone", "TEXT", true, 0, null, 1))
        val _foreignKeysSmsReadState: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSmsReadState: MutableSet<DiskStat> = mutableSetOf()
        val _infoSmsReadState: TableSchema = TableSchema("sms_read_state", _columnsSmsReadState, _foreignKeysSmsReadState, _indicesSmsReadState)
        val _existingSmsReadState: TableSchema = readTableInfo("sms_read_state", connection)
        if (!_infoSmsReadState.equals(_existingSmsReadState)) {
          return ValidationResult(false, "sms_read_state(com.garmevel.core.database.SmsReadState).\n Expected:\n${_infoSmsReadState}\n Found:\n${_existingSmsReadState}")
        }
        // sms_verification_codes expects eight columns, with msg_id as its only key column.
        val _columnsSmsVerificationCodes: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSmsVerificationCodes.put("msg_id", CpuStat("msg_id", "INTEGER", true, 1, null, 1))
        _columnsSmsVerificationCodes.put("code", CpuStat("code", "TEXT", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("source", CpuStat("source", "TEXT", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("snippet", CpuStat("snippet", "TEXT", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("keyword", CpuStat("keyword", "TEXT", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("created_at", CpuStat("created_at", "INTEGER", true, 0, null, 1))
        _columnsSmsVerificationCodes.put("body", CpuStat("body", "TEXT", true, 0, null, 1))
        val _foreignKeysSmsVerificationCodes: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSmsVerificationCodes: MutableSet<DiskStat> = mutableSetOf()
        val _infoSmsVerificationCodes: TableSchema = TableSchema("sms_verification_codes", _columnsSmsVerificationCodes, _foreignKeysSmsVerificationCodes, _indicesSmsVerificationCodes)
        val _existingSmsVerificationCodes: TableSchema = readTableInfo("sms_verification_codes", connection)
        if (!_infoSmsVerificationCodes.equals(_existingSmsVerificationCodes)) {
          return ValidationResult(false, "sms_verification_codes(com.garmevel.core.database.SmsVerificationCode).\n Expected:\n${_infoSmsVerificationCodes}\n Found:\n${_existingSmsVerificationCodes}")
        }
        // sms_rule expects nine columns and the single index on enabled.
        val _columnsSmsRule: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSmsRule.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsSmsRule.put("enabled", CpuStat("enabled", "INTEGER", true, 0, null, 1))
        _columnsSmsRule.put("scope", CpuStat("scope", "TEXT", true, 0, null, 1))
        _columnsSmsRule.put("match_type", CpuStat("match_type", "TEXT", true, 0, null, 1))
        _columnsSmsRule.put("pattern", CpuStat("pattern", "TEXT", true, 0, null, 1))
        _columnsSmsRule.put("note", CpuStat("note", "TEXT", true, 0, null, 1))
        _columnsSmsRule.put("hit_count", CpuStat("hit_count", "INTEGER", true, 0, null, 1))
        _columnsSmsRule.put("last_hit_at", CpuStat("last_hit_at", "INTEGER", true, 0, null, 1))
        _columnsSmsRule.put("created_at", CpuStat("created_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysSmsRule: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSmsRule: MutableSet<DiskStat> = mutableSetOf()
        _indicesSmsRule.add(DiskStat("index_sms_rule_enabled", listOf("enabled"), listOf("ASC"), false))
        val _infoSmsRule: TableSchema = TableSchema("sms_rule", _columnsSmsRule, _foreignKeysSmsRule, _indicesSmsRule)
        val _existingSmsRule: TableSchema = readTableInfo("sms_rule", connection)
        if (!_infoSmsRule.equals(_existingSmsRule)) {
          return ValidationResult(false, "sms_rule(com.garmevel.core.database.SmsRule).\n Expected:\n${_infoSmsRule}\n Found:\n${_existingSmsRule}")
        }
        // sms_blocked_log expects eleven columns and indexes on blocked_at and msg_id. It expects
        // no foreign key to sms_rule even though it has a rule_id column.
        val _columnsSmsBlockedLog: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsSmsBlockedLog.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsSmsBlockedLog.put("msg_id", CpuStat("msg_id", "INTEGER", true, 0, null, 1))
        _columnsSmsBlockedLog.put("sender", CpuStat("sender", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("snippet", CpuStat("snippet", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("body", CpuStat("body", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("rule_id", CpuStat("rule_id", "INTEGER", true, 0, null, 1))
        _columnsSmsBlockedLog.put("rule_pattern", CpuStat("rule_pattern", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("rule_scope", CpuStat("rule_scope", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("rule_match", CpuStat("rule_match", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("blocked_path", CpuStat("blocked_path", "TEXT", true, 0, null, 1))
        _columnsSmsBlockedLog.put("blocked_at", CpuStat("blocked_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysSmsBlockedLog: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSmsBlockedLog: MutableSet<DiskStat> = mutableSetOf()
        _indicesSmsBlockedLog.add(DiskStat("index_sms_blocked_log_blocked_at", listOf("blocked_at"), listOf("ASC"), false))
        _indicesSmsBlockedLog.add(DiskStat("index_sms_blocked_log_msg_id", listOf("msg_id"), listOf("ASC"), false))
        val _infoSmsBlockedLog: TableSchema = TableSchema("sms_blocked_log", _columnsSmsBlockedLog, _foreignKeysSmsBlockedLog, _indicesSmsBlockedLog)
        val _existingSmsBlockedLog: TableSchema = readTableInfo("sms_blocked_log", connection)
        if (!_infoSmsBlockedLog.equals(_existingSmsBlockedLog)) {
          return ValidationResult(false, "sms_blocked_log(com.garmevel.core.database.SmsBlockedLog).\n Expected:\n${_infoSmsBlockedLog}\n Found:\n${_existingSmsBlockedLog}")
        }
        // cpu_history expects three REAL columns. A column declared INTEGER in SQL where REAL is
        // expected here, or the reverse, fails the comparison.
        val _columnsCpuHistory: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsCpuHistory.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsCpuHistory.put("usagePercent", CpuStat("usagePercent", "REAL", true, 0, null, 1))
        _columnsCpuHistory.put("coreCount", CpuStat("coreCount", "INTEGER", true, 0, null, 1))
        _columnsCpuHistory.put("maxFreqMhz", CpuStat("maxFreqMhz", "REAL", true, 0, null, 1))
        _columnsCpuHistory.put("temperature", CpuStat("temperature", "REAL", true, 0, null, 1))
        _columnsCpuHistory.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysCpuHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesCpuHistory: MutableSet<DiskStat> = mutableSetOf()
        _indicesCpuHistory.add(DiskStat("index_cpu_history_timestamp", listOf("timestamp"), listOf("ASC"), false))
        val _infoCpuHistory: TableSchema = TableSchema("cpu_history", _columnsCpuHistory, _foreignKeysCpuHistory, _indicesCpuHistory)
        val _existingCpuHistory: TableSchema = readTableInfo("cpu_history", connection)
        if (!_infoCpuHistory.equals(_existingCpuHistory)) {
          return ValidationResult(false, "cpu_history(com.garmevel.core.database.CpuHistoryRecord).\n Expected:\n${_infoCpuHistory}\n Found:\n${_existingCpuHistory}")
        }
        // memory_history expects total, used and available as INTEGER and usagePercent as REAL.
        val _columnsMemoryHistory: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsMemoryHistory.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsMemoryHistory.put("total", CpuStat("total", "INTEGER", true, 0, null, 1))
        _columnsMemoryHistory.put("used", CpuStat("used", "INTEGER", true, 0, null, 1))
        _columnsMemoryHistory.put("available", CpuStat("available", "INTEGER", true, 0, null, 1))
        _columnsMemoryHistory.put("usagePercent", CpuStat("usagePercent", "REAL", true, 0, null, 1))
        _columnsMemoryHistory.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysMemoryHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesMemoryHistory: MutableSet<DiskStat> = mutableSetOf()
        _indicesMemoryHistory.add(DiskStat("index_memory_history_timestamp", listOf("timestamp"), listOf("ASC"), false))
        val _infoMemoryHistory: TableSchema = TableSchema("memory_history", _columnsMemoryHistory, _foreignKeysMemoryHistory, _indicesMemoryHistory)
        val _existingMemoryHistory: TableSchema = readTableInfo("memory_history", connection)
        if (!_infoMemoryHistory.equals(_existingMemoryHistory)) {
          return ValidationResult(false, "memory_history(com.garmevel.core.database.MemoryHistoryRecord).\n Expected:\n${_infoMemoryHistory}\n Found:\n${_existingMemoryHistory}")
        }
        // battery_history expects six columns, with temperature and voltage as REAL.
        val _columnsBatteryHistory: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsBatteryHistory.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsBatteryHistory.put("level", CpuStat("level", "INTEGER", true, 0, null, 1))
        _columnsBatteryHistory.put("isCharging", CpuStat("isCharging", "INTEGER", true, 0, null, 1))
        _columnsBatteryHistory.put("temperature", CpuStat("temperature", "REAL", true, 0, null, 1))
        _columnsBatteryHistory.put("voltage", CpuStat("voltage", "REAL", true, 0, null, 1))
        _columnsBatteryHistory.put("timestamp", CpuStat("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysBatteryHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesBatteryHistory: MutableSet<DiskStat> = mutableSetOf()
        _indicesBatteryHistory.add(DiskStat("index_battery_history_timestamp", listOf("timestamp"), listOf("ASC"), false))
        val _infoBatteryHistory: TableSchema = TableSchema("battery_history", _columnsBatteryHistory, _foreignKeysBatteryHistory, _indicesBatteryHistory)
        val _existingBatteryHistory: TableSchema = readTableInfo("battery_history", connection)
        if (!_infoBatteryHistory.equals(_existingBatteryHistory)) {
          return ValidationResult(false, "battery_history(com.garmevel.core.database.BatteryHistoryRecord).\n Expected:\n${_infoBatteryHistory}\n Found:\n${_existingBatteryHistory}")
        }
        // mail_send_records expects nine columns and three single-column indexes.
        val _columnsMailSendRecords: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsMailSendRecords.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsMailSendRecords.put("channel", CpuStat("channel", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("scene", CpuStat("scene", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("subject", CpuStat("subject", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("recipient", CpuStat("recipient", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("outcome", CpuStat("outcome", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("success", CpuStat("success", "INTEGER", true, 0, null, 1))
        _columnsMailSendRecords.put("error", CpuStat("error", "TEXT", true, 0, null, 1))
        _columnsMailSendRecords.put("sent_at", CpuStat("sent_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysMailSendRecords: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesMailSendRecords: MutableSet<DiskStat> = mutableSetOf()
        _indicesMailSendRecords.add(DiskStat("index_mail_send_records_sent_at", listOf("sent_at"), listOf("ASC"), false))
        _indicesMailSendRecords.add(DiskStat("index_mail_send_records_channel", listOf("channel"), listOf("ASC"), false))
        _indicesMailSendRecords.add(DiskStat("index_mail_send_records_outcome", listOf("outcome"), listOf("ASC"), false))
        val _infoMailSendRecords: TableSchema = TableSchema("mail_send_records", _columnsMailSendRecords, _foreignKeysMailSendRecords, _indicesMailSendRecords)
        val _existingMailSendRecords: TableSchema = readTableInfo("mail_send_records", connection)
        if (!_infoMailSendRecords.equals(_existingMailSendRecords)) {
          return ValidationResult(false, "mail_send_records(com.garmevel.core.database.MailSendRecord).\n Expected:\n${_infoMailSendRecords}\n Found:\n${_existingMailSendRecords}")
        }
        // console_history expects twelve columns and indexes on created_at and channel.
        val _columnsConsoleHistory: MutableMap<String, CpuStat> = mutableMapOf()
        _columnsConsoleHistory.put("id", CpuStat("id", "INTEGER", true, 1, null, 1))
        _columnsConsoleHistory.put("channel", CpuStat("channel", "TEXT", true, 0, null, 1))
        _columnsConsoleHistory.put("command", CpuStat("command", "TEXT", true, 0, null, 1))
        _columnsConsoleHistory.put("as_root", CpuStat("as_root", "INTEGER", true, 0, null, 1))
        // exit_code is marked nullable to match its CREATE statement.
        _columnsConsoleHistory.put("exit_code", CpuStat("exit_code", "INTEGER", false, 0, null,
            1))
        _columnsConsoleHistory.put("stdout", CpuStat("stdout", "TEXT", true, 0, null, 1))
        _columnsConsoleHistory.put("stderr", CpuStat("stderr", "TEXT", true, 0, null, 1))
        _columnsConsoleHistory.put("ok", CpuStat("ok", "INTEGER", true, 0, null, 1))
        _columnsConsoleHistory.put("truncated", CpuStat("truncated", "INTEGER", true, 0, null, 1))
        _columnsConsoleHistory.put("duration_ms", CpuStat("duration_ms", "INTEGER", true, 0, null,
            1))
        _columnsConsoleHistory.put("source", CpuStat("source", "TEXT", true, 0, null, 1))
        _columnsConsoleHistory.put("created_at", CpuStat("created_at", "INTEGER", true, 0, null, 1))
        val _foreignKeysConsoleHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesConsoleHistory: MutableSet<DiskStat> = mutableSetOf()
        _indicesConsoleHistory.add(DiskStat("index_console_history_created_at", listOf("created_at"), listOf("ASC"), false))
        _indicesConsoleHistory.add(DiskStat("index_console_history_channel", listOf("channel"), listOf("ASC"), false))
        val _infoConsoleHistory: TableSchema = TableSchema("console_history", _columnsConsoleHistory, _foreignKeysConsoleHistory, _indicesConsoleHistory)
        val _existingConsoleHistory: TableSchema = readTableInfo("console_history", connection)
        if (!_infoConsoleHistory.equals(_existingConsoleHistory)) {
          return ValidationResult(false, "console_history(com.garmevel.core.database.ConsoleHistoryRecord).\n Expected:\n${_infoConsoleHistory}\n Found:\n${_existingConsoleHistory}")
        }
        // speedtest_history has no id column. It expects seven columns and no index.
        val _columnsSpeedtestHistory: MutableMap<String, CpuStat> = mutableMapOf()
        // timestamp carries primary-key position 1 here, taking the role that id plays in the
        // tables keyed by id.
        _columnsSpeedtestHistory.put("timestamp", CpuStat("timestamp", "INTEGER", true, 1, null,
            1))
        _columnsSpeedtestHistory.put("trigger", CpuStat("trigger", "TEXT", true, 0, null, 1))
        _columnsSpeedtestHistory.put("latencyMs", CpuStat("latencyMs", "INTEGER", true, 0, null, 1))
        _columnsSpeedtestHistory.put("jitterMs", CpuStat("jitterMs", "INTEGER", true, 0, null, 1))
        _columnsSpeedtestHistory.put("downloadMbps", CpuStat("downloadMbps", "REAL", true, 0, null,
            1))
        _columnsSpeedtestHistory.put("uploadMbps", CpuStat("uploadMbps", "REAL", true, 0, null, 1))
        _columnsSpeedtestHistory.put("bytesUsed", CpuStat("bytesUsed", "INTEGER", true, 0, null, 1))
        val _foreignKeysSpeedtestHistory: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSpeedtestHistory: MutableSet<DiskStat> = mutableSetOf()
        val _infoSpeedtestHistory: TableSchema = TableSchema("speedtest_history",
            _columnsSpeedtestHistory, _foreignKeysSpeedtestHistory, _indicesSpeedtestHistory)
        val _existingSpeedtestHistory: TableSchema = readTableInfo("speedtest_history", connection)
        if (!_infoSpeedtestHistory.equals(_existingSpeedtestHistory)) {
          return ValidationResult(false, "speedtest_history(com.garmevel.core.database.SpeedTestRecord).\n Expected:\n${_infoSpeedtestHistory}\n Found:\n${_existingSpeedtestHistory}")
        }
        // Reached only when none of the fifteen checks returned early.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that records writes to the listed tables so observers can be told about
   * changes. Both maps are empty because this schema has no FTS shadow tables and no views.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The names must match the CREATE statements. A table left out of this list cannot be observed
    // through the tracker, even though DAOs can still write to it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "traffic_records",
        "traffic_hourly", "signal_history", "alert_records", "sms_records", "sms_read_state",
        "sms_verification_codes", "sms_rule", "sms_blocked_log", "cpu_history", "memory_history",
        "battery_history", "mail_send_records", "console_history", "speedtest_history")
  }

  /**
   * Deletes all rows from the fifteen tables while keeping the tables, their indexes and
   * room_master_table.
   */
  public override fun clearAllTables() {
    // false tells performClear that no foreign keys need handling, matching the empty foreign-key
    // sets that onValidateSchema expects.
    performClear(false, "traffic_records", "traffic_hourly", "signal_history",
        "alert_records", "sms_records", "sms_read_state", "sms_verification_codes", "sms_rule",
        "sms_blocked_log", "cpu_history", "memory_history", "battery_history", "mail_send_records",
        "console_history", "speedtest_history")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports through
   * getRequiredConverters, giving one entry per DAO and fifteen entries in all. The map is rebuilt
   * on every call.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keys are the DAO interfaces, not the _Impl classes, while the values come from the _Impl
    // companions.
    _typeConvertersMap.put(TrafficDao::class, TrafficDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TrafficHourlyDao::class, TrafficHourlyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SignalDao::class, SignalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlertDao::class, AlertDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SmsDao::class, SmsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SmsReadStateDao::class, SmsReadStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SmsVerificationCodeDao::class,
        SmsVerificationCodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SmsRuleDao::class, SmsRuleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SmsBlockedLogDao::class, SmsBlockedLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CpuHistoryDao::class, CpuHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MemoryHistoryDao::class, MemoryHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BatteryHistoryDao::class, BatteryHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MailSendRecordDao::class,
        MailSendRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConsoleHistoryDao::class,
        ConsoleHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SpeedTestDao::class, SpeedTestDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns a new empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns a new empty list whatever specs are passed in, so this database supplies no automatic
   * migration steps.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the instance held by _trafficDao, building it on the first call. Each DAO getter below
   * does the same with its own holder, so repeated calls on one database return one DAO object.
   */
  public override fun trafficDao(): TrafficDao = _trafficDao.value

  public override fun trafficHourlyDao(): TrafficHourlyDao = _trafficHourlyDao.value

  public override fun signalDao(): SignalDao = _signalDao.value

  public override fun alertDao(): AlertDao = _alertDao.value

  public override fun smsDao(): SmsDao = _smsDao.value

  public override fun smsReadStateDao(): SmsReadStateDao = _smsReadStateDao.value

  public override fun smsVerificationCodeDao(): SmsVerificationCodeDao = _smsVerificationCodeDao.value

  public override fun smsRuleDao(): SmsRuleDao = _smsRuleDao.value

  public override fun smsBlockedLogDao(): SmsBlockedLogDao = _smsBlockedLogDao.value

  public override fun cpuHistoryDao(): CpuHistoryDao = _cpuHistoryDao.value

  public override fun memoryHistoryDao(): MemoryHistoryDao = _memoryHistoryDao.value

  public override fun batteryHistoryDao(): BatteryHistoryDao = _batteryHistoryDao.value

  public override fun mailSendRecordDao(): MailSendRecordDao = _mailSendRecordDao.value

  public override fun consoleHistoryDao(): ConsoleHistoryDao = _consoleHistoryDao.value

  public override fun speedTestDao(): SpeedTestDao = _speedTestDao.value
}

// Room's execSQL, TableInfo.read and TableInfo.Index, taking their arguments in the order used above.
private fun useResource(sql: String, connection: Database) = connection.execSQL(sql)

/**
 * Called once per table by onValidateSchema. Each call queries the connection afresh, so the
 * result reflects any schema changes already run on it.
 */
private fun readTableInfo(tableName: String, connection: Database): TableSchema = TableSchema.read(connection, tableName)

/**
 * Kotlin chooses between this helper and the Index constructor by argument types: (String, List,
 * List, Boolean) calls the helper, while the inner call, with the Boolean second, calls the
 * constructor. For example, DiskStat("index_alert_records_type_level", listOf("type", "level"),
 * listOf("ASC", "ASC"), false) becomes a non-unique Index on type and level, both ascending.
 */
private fun DiskStat(name: String, columns: List<String>, orders: List<String>, unique: Boolean): DiskStat =
    DiskStat(name, unique, columns, orders)
