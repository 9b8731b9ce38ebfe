/*
 * Implements the battery history DAO on a RoomDatabase. Each interface method runs its work
 * through performSuspending, with reads marked read-only and outside a transaction and writes run
 * inside one, then hands the connection to a statement routine. Most routines are static companion
 * functions that take a bare SQLiteConnection, so the same SQL can run on a connection a caller
 * already holds; getRecentRecords and getCount keep their SQL inline. Each routine prepares a
 * statement, binds arguments by 1-based index, steps it, maps rows into objects, and closes the
 * statement in a finally block so it is released even when mapping throws.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class BatteryHistoryDao_Impl( private val __db: RoomDatabase) : BatteryHistoryDao {
  /**
   * One adapter owns the INSERT SQL and the column binding, so insert and insertAll store rows
   * identically.
   */
  private val __insertAdapterOfBatteryHistoryRecord: EntityInsertAdapter<BatteryHistoryRecord> = BatteryHistoryRecordInsertAdapter()

  /**
   * Returns the row id SQLite assigned, so a record passed with id 0 comes back with its real new
   * id.
   */
  override suspend fun insert(record: BatteryHistoryRecord): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    return@performSuspending __insertAdapterOfBatteryHistoryRecord.insertAndReturnId(_connection, record)
  }

  /**
   * The whole list goes in under one transaction, so a failing record, such as a clashing id under
   * ABORT, rolls back every row of the call; an empty list inserts nothing.
   */
  override suspend fun insertAll(records: List<BatteryHistoryRecord>): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __insertAdapterOfBatteryHistoryRecord.insert(_connection, records)
  }

  /**
   * The comparison is strict, so a row stamped exactly at cutoff is kept; returns the number of
   * rows removed.
   */
  override suspend fun deleteOlderThan(cutoff: Long): Int {
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      queryDeleteOlderThan(cutoff, _connection)
    }
  }

  /**
   * Removes at most limit old rows per call and returns the count, so a return below limit means
   * no older rows remain; e.g. 1200 old rows with limit 500 give 500, 500, then 200, each in its
   * own short transaction.
   */
  override suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int {
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      queryInt(cutoff, limit, _connection)
    }
  }

  /**
   * Returns up to limit rows, newest first; ties on timestamp come back in no defined order.
   */
  override suspend fun getRecentRecords(limit: Int): List<BatteryHistoryRecord> {
    val _sql: String = "SELECT * FROM battery_history ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved by name once, before stepping, so the loop reads by position; a
        // missing column throws here instead of filling a field with the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfVoltage: Int = getColumnIndexOrThrow(_stmt, "voltage")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<BatteryHistoryRecord> = mutableListOf()
        // step returns false once rows run out, so an empty table yields an empty list rather than
        // an error.
        while (_stmt.step()) {
          val _item: BatteryHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLevel: Int
          // level is read as a 64-bit integer and narrowed to Int.
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          // isCharging is stored as an integer; any non-zero value reads as true, matching the 1/0
          // the insert adapter writes.
          _tmpIsCharging = _tmp != 0
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpVoltage: Double
          _tmpVoltage = _stmt.getDouble(_columnIndexOfVoltage)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = BatteryHistoryRecord(
            id = _tmpId,
            level = _tmpLevel,
            isCharging = _tmpIsCharging,
            temperature = _tmpTemperature,
            voltage = _tmpVoltage,
            timestamp = _tmpTimestamp,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every row at or after startTime, oldest first, with no cap on the count.
   */
  public override suspend fun getRecordsSince(startTime: Long): List<BatteryHistoryRecord> {
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      queryRecordsSince(startTime, _connection)
    }
  }

  /**
   * Same row set as getRecordsSince but newest first and capped, so when more rows match than
   * limit, the oldest ones in range are left out.
   */
  public override suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<BatteryHistoryRecord> {
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      queryObject(startTime, limit, _connection)
    }
  }

  /**
   * Reads only timestamp and level, giving a smaller result than full records for the same range.
   */
  public override suspend fun getLightweightSince(startTime: Long): List<BatteryLight> {
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      queryLightweightSince(startTime, _connection)
    }
  }

  /**
   * Groups levels into fixed-width time buckets and returns the average, minimum and maximum per
   * bucket, in ascending bucket order.
   */
  override suspend fun getAggregatedLevelBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<BatteryAggregateBucket> {
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      queryAggregatedBatteryBetween(startTime, endTime, bucketMs, _connection)
    }
  }

  override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM battery_history"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even on an empty table, so the else branch is only a fallback
        // that reports 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are listed, since every column maps directly to Long, Int, Boolean or
     * Double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteOlderThanBatched], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryInt(cutoff: Long, limit: Int, _connection: SQLiteConnection): Int {
      // The limit is applied through a rowid subquery because a plain DELETE cannot take LIMIT in
      // standard SQLite builds; the subquery has no ORDER BY, so which old rows go first is left
      // to SQLite.
      val _sql: String = "DELETE FROM battery_history WHERE rowid IN (SELECT rowid FROM battery_history WHERE timestamp < ? LIMIT ?)"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // A DELETE returns no rows, so the result of step is ignored; the work is done by the time
        // it returns.
        _stmt.step()
        // Reads how many rows the statement just stepped changed on this same connection, so it
        // has to run before any other write on it.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSinceLimited], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryObject(startTime: Long, limit: Int, _connection: SQLiteConnection): List<BatteryHistoryRecord> {
      // Placeholders are startTime, then limit; SQLite treats a negative limit as no limit at all.
      val _sql: String = "SELECT * FROM battery_history WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfVoltage: Int = getColumnIndexOrThrow(_stmt, "voltage")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<BatteryHistoryRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatteryHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          _tmpIsCharging = _tmp != 0
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpVoltage: Double
          _tmpVoltage = _stmt.getDouble(_columnIndexOfVoltage)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = BatteryHistoryRecord(
            id = _tmpId,
            level = _tmpLevel,
            isCharging = _tmpIsCharging,
            temperature = _tmpTemperature,
            voltage = _tmpVoltage,
            timestamp = _tmpTimestamp,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getAggregatedLevelBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedBatteryBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<BatteryAggregateBucket> {
      // timestamp / ? is integer division, so the bucket is an index, not a start time: with
      // bucketMs 3600000, a row at 7205000 falls in bucket 2, which starts at 2 × 3600000 =
      // 7200000. Both bounds are inclusive.
      val _sql: String = "\n        SELECT (timestamp / ?) AS bucket, AVG(level) AS avgVal, MIN(level) AS minVal, MAX(level) AS maxVal\n        FROM battery_history WHERE timestamp >= ? AND timestamp <= ?\n        GROUP BY bucket ORDER BY bucket ASC\n    "
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        // bucketMs binds to index 1 because its placeholder comes first, in the SELECT list, ahead
        // of the two WHERE bounds; reordering the SQL means reordering these binds.
        _stmt.bindLong(_argIndex, bucketMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endTime)
        val _result: MutableList<BatteryAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatteryAggregateBucket
          val _tmpBucket: Long
          // Columns are read by position 0 to 3 in SELECT order, with no name lookup, so the
          // column list and these reads must change together.
          _tmpBucket = _stmt.getLong(0)
          val _tmpAvg: Double
          // AVG gives a fraction, e.g. levels 80 and 81 average 80.5; MIN and MAX of the integer
          // level are read as doubles to fill the same bucket type.
          _tmpAvg = _stmt.getDouble(1)
          val _tmpMin: Double
          _tmpMin = _stmt.getDouble(2)
          val _tmpMax: Double
          _tmpMax = _stmt.getDouble(3)
          _item = BatteryAggregateBucket(_tmpBucket, _tmpAvg, _tmpMin, _tmpMax)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryRecordsSince(startTime: Long, _connection: SQLiteConnection): List<BatteryHistoryRecord> {
      // Oldest first, the reverse of getRecordsSinceLimited.
      val _sql: String = "SELECT * FROM battery_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfVoltage: Int = getColumnIndexOrThrow(_stmt, "voltage")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<BatteryHistoryRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatteryHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          _tmpIsCharging = _tmp != 0
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpVoltage: Double
          _tmpVoltage = _stmt.getDouble(_columnIndexOfVoltage)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = BatteryHistoryRecord(
            id = _tmpId,
            level = _tmpLevel,
            isCharging = _tmpIsCharging,
            temperature = _tmpTemperature,
            voltage = _tmpVoltage,
            timestamp = _tmpTimestamp,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getLightweightSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryLightweightSince(startTime: Long, _connection: SQLiteConnection): List<BatteryLight> {
      // Only two columns are selected, so they are read by position: 0 is timestamp and 1 is
      // level.
      val _sql: String = "SELECT timestamp, level FROM battery_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _result: MutableList<BatteryLight> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatteryLight
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(0)
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(1).toInt()
          _item = BatteryLight(timestamp = _tmpTimestamp, level = _tmpLevel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Int {
      // Removes every matching row in one statement; for a large backlog, queryInt bounds the work
      // per call.
      val _sql: String = "DELETE FROM battery_history WHERE timestamp < ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }
}
