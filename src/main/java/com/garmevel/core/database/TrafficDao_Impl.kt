/*
 * Stores and reads network traffic samples in the SQLite table traffic_records through Room's
 * RoomDatabase and connection API. Every method wraps its work in performSuspending: inserts and
 * deletes run as read-write transactions, and queries run read-only without a transaction. One
 * insert adapter, built in init, serves both insert and insertAll. The batched delete, the limited
 * query and both aggregations delegate to companion functions that take a raw SQLiteConnection, so
 * a caller holding a connection can run the same statements. Rows are mapped back field by field
 * into TrafficRecord, TrafficLight or TrafficAggregateBucket.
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

/**
 * Implements TrafficDao over one RoomDatabase and keeps no cached rows, so every call goes to the
 * database.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class TrafficDao_Impl(
  __db: RoomDatabase,
) : TrafficDao {
  /**
   * The database whose connections every method borrows through performSuspending.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and insertAll, so the SQL and bind order are defined
   * in a single place.
   */
  private val __insertAdapterOfTrafficRecord: EntityInsertAdapter<TrafficRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfTrafficRecord = object : EntityInsertAdapter<TrafficRecord>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the key when id is an integer
      // primary key; any other id is stored as given. OR ABORT makes a clash with an existing id
      // fail the statement instead of replacing the row.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `traffic_records` (`id`,`rxBytes`,`txBytes`,`rxSpeed`,`txSpeed`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Positions 1 to 6 follow the column list in createQuery; reordering one side without the
      // other writes values into the wrong columns.
      public override fun bind(statement: SQLiteStatement, entity: TrafficRecord) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.rxBytes)
        statement.bindLong(3, entity.txBytes)
        statement.bindLong(4, entity.rxSpeed)
        statement.bindLong(5, entity.txSpeed)
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  /**
   * Returns the id the adapter reports for the new row, which is the key SQLite picked when the
   * record's id was 0.
   */
  public override suspend fun insert(record: TrafficRecord): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfTrafficRecord.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * All records go in one transaction, so an aborting insert rolls back the rows already written
   * in the same call; an empty list writes nothing.
   */
  public override suspend fun insertAll(records: List<TrafficRecord>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTrafficRecord.insert(_connection, records)
  }

  /**
   * Removes every row strictly older than cutoff in one statement; a row whose timestamp equals
   * cutoff is kept.
   */
  public override suspend fun deleteOlderThan(cutoff: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM traffic_records WHERE timestamp < ?"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoff)
      _stmt.step()
      // Read on the same connection right after the step, so the count covers only this DELETE.
      getTotalChangedRows(_connection)
    }
  }

  /**
   * Runs the capped delete of queryInt inside its own write transaction, removing at most limit
   * rows per call.
   */
  public override suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int =
      performSuspending(__db, false, true) { _connection ->
    queryInt(cutoff, limit, _connection)
  }

  /**
   * Returns every row from startTime on, inclusive, oldest first and with no cap on the count.
   */
  public override suspend fun getRecordsSince(startTime: Long): List<TrafficRecord> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM traffic_records WHERE timestamp >= ? ORDER BY timestamp ASC"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, startTime)
      // SELECT * has no fixed column order here, so each index is looked up by name; a missing
      // column throws before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRxBytes: Int = getColumnIndexOrThrow(_stmt, "rxBytes")
      val _columnIndexOfTxBytes: Int = getColumnIndexOrThrow(_stmt, "txBytes")
      val _columnIndexOfRxSpeed: Int = getColumnIndexOrThrow(_stmt, "rxSpeed")
      val _columnIndexOfTxSpeed: Int = getColumnIndexOrThrow(_stmt, "txSpeed")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _result: MutableList<TrafficRecord> = mutableListOf()
      // step() returns false once rows run out, so an empty range gives an empty list rather than
      // null.
      while (_stmt.step()) {
        val _item: TrafficRecord
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpRxBytes: Long
        _tmpRxBytes = _stmt.getLong(_columnIndexOfRxBytes)
        val _tmpTxBytes: Long
        _tmpTxBytes = _stmt.getLong(_columnIndexOfTxBytes)
        val _tmpRxSpeed: Long
        _tmpRxSpeed = _stmt.getLong(_columnIndexOfRxSpeed)
        val _tmpTxSpeed: Long
        _tmpTxSpeed = _stmt.getLong(_columnIndexOfTxSpeed)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        _item = TrafficRecord(_tmpId,_tmpRxBytes,_tmpTxBytes,_tmpRxSpeed,_tmpTxSpeed,_tmpTimestamp)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Unlike getRecordsSince, keeps only the newest limit rows at or after startTime and returns
   * them newest first.
   */
  public override suspend fun getRecordsSinceLimited(startTime: Long, limit: Int):
      List<TrafficRecord> = performSuspending(__db, true, false) { _connection ->
    queryObject(startTime, limit, _connection)
  }

  /**
   * Per-bucket average, minimum and maximum of rxSpeed between startTime and endTime; see
   * queryAggregatedTxBetween for how buckets are formed.
   */
  public override suspend fun getAggregatedRxBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<TrafficAggregateBucket> = performSuspending(__db, true, false) { _connection ->
    queryAggregatedRxBetween(startTime, endTime, bucketMs, _connection)
  }

  public override suspend fun getAggregatedTxBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<TrafficAggregateBucket> = performSuspending(__db, true, false) { _connection ->
    queryAggregatedTxBetween(startTime, endTime, bucketMs, _connection)
  }

  /**
   * COUNT(*) yields one row even on an empty table, where its value is 0.
   */
  public override suspend fun getCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM traffic_records"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        // The count is read as a 64-bit value and narrowed to Int.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    }
  }

  /**
   * Returns the row with the largest timestamp, or null when the table is empty; among rows
   * sharing that timestamp, SQLite returns one with no set order.
   */
  public override suspend fun getLatest(): TrafficRecord? = performSuspending(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM traffic_records ORDER BY timestamp DESC LIMIT 1"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRxBytes: Int = getColumnIndexOrThrow(_stmt, "rxBytes")
      val _columnIndexOfTxBytes: Int = getColumnIndexOrThrow(_stmt, "txBytes")
      val _columnIndexOfRxSpeed: Int = getColumnIndexOrThrow(_stmt, "rxSpeed")
      val _columnIndexOfTxSpeed: Int = getColumnIndexOrThrow(_stmt, "txSpeed")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _result: TrafficRecord?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpRxBytes: Long
        _tmpRxBytes = _stmt.getLong(_columnIndexOfRxBytes)
        val _tmpTxBytes: Long
        _tmpTxBytes = _stmt.getLong(_columnIndexOfTxBytes)
        val _tmpRxSpeed: Long
        _tmpRxSpeed = _stmt.getLong(_columnIndexOfRxSpeed)
        val _tmpTxSpeed: Long
        _tmpTxSpeed = _stmt.getLong(_columnIndexOfTxSpeed)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        _result =
            TrafficRecord(_tmpId,_tmpRxBytes,_tmpTxBytes,_tmpRxSpeed,_tmpTxSpeed,_tmpTimestamp)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Reads the same range and order as getRecordsSince, but only the timestamp and the two speeds.
   */
  public override suspend fun getLightweightSince(startTime: Long): List<TrafficLight> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT timestamp, rxSpeed, txSpeed FROM traffic_records WHERE timestamp >= ? ORDER BY timestamp ASC"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, startTime)
      // These fixed indexes follow the SELECT list (timestamp, rxSpeed, txSpeed); changing that
      // list means changing them too.
      val _columnIndexOfTimestamp: Int = 0
      val _columnIndexOfRxSpeed: Int = 1
      val _columnIndexOfTxSpeed: Int = 2
      val _result: MutableList<TrafficLight> = mutableListOf()
      while (_stmt.step()) {
        val _item: TrafficLight
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        val _tmpRxSpeed: Long
        _tmpRxSpeed = _stmt.getLong(_columnIndexOfRxSpeed)
        val _tmpTxSpeed: Long
        _tmpTxSpeed = _stmt.getLong(_columnIndexOfTxSpeed)
        _item = TrafficLight(_tmpTimestamp,_tmpRxSpeed,_tmpTxSpeed)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Returns newest rows first. In SQLite a negative limit means no limit, so -1 returns the whole
   * table.
   */
  public override suspend fun getRecentRecords(limit: Int): List<TrafficRecord> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM traffic_records ORDER BY timestamp DESC LIMIT ?"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRxBytes: Int = getColumnIndexOrThrow(_stmt, "rxBytes")
      val _columnIndexOfTxBytes: Int = getColumnIndexOrThrow(_stmt, "txBytes")
      val _columnIndexOfRxSpeed: Int = getColumnIndexOrThrow(_stmt, "rxSpeed")
      val _columnIndexOfTxSpeed: Int = getColumnIndexOrThrow(_stmt, "txSpeed")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _result: MutableList<TrafficRecord> = mutableListOf()
      while (_stmt.step()) {
        val _item: TrafficRecord
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpRxBytes: Long
        _tmpRxBytes = _stmt.getLong(_columnIndexOfRxBytes)
        val _tmpTxBytes: Long
        _tmpTxBytes = _stmt.getLong(_columnIndexOfTxBytes)
        val _tmpRxSpeed: Long
        _tmpRxSpeed = _stmt.getLong(_columnIndexOfRxSpeed)
        val _tmpTxSpeed: Long
        _tmpTxSpeed = _stmt.getLong(_columnIndexOfTxSpeed)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        _item = TrafficRecord(_tmpId,_tmpRxBytes,_tmpTxBytes,_tmpRxSpeed,_tmpTxSpeed,_tmpTimestamp)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * These functions take a SQLiteConnection instead of using __db, so they run in whatever
   * transaction the caller's connection already has and never open one.
   */
  public companion object {
    /**
     * Empty because every mapped field is read directly as Long or Double, so no type converters
     * are needed.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteOlderThanBatched], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryInt(cutoff: Long, limit: Int, _connection: SQLiteConnection): Int {
      // The rowid subquery caps each call at limit rows, because SQLite accepts LIMIT on DELETE
      // only when compiled with a special option. Example: with 2,500 rows older than cutoff and
      // limit 1,000, successive calls return 1000, 1000, 500 and then 0. The subquery has no ORDER
      // BY, so which old rows go first is not fixed.
      val _sql: String =
          "DELETE FROM traffic_records WHERE rowid IN (SELECT rowid FROM traffic_records WHERE timestamp < ? LIMIT ?)"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
        // Counts rows removed by this DELETE alone, since it is read on the same connection right
        // after the step.
        getTotalChangedRows(_connection)
      }
    }

    /** The statement of [getRecordsSinceLimited], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryObject(startTime: Long, limit: Int, _connection: SQLiteConnection): List<TrafficRecord> {
      // Descending order plus LIMIT keeps the newest rows: for rows at times 10, 20, 30 and 40,
      // with startTime 15 and limit 2, the result is 40 then 30.
      val _sql: String =
          "SELECT * FROM traffic_records WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRxBytes: Int = getColumnIndexOrThrow(_stmt, "rxBytes")
        val _columnIndexOfTxBytes: Int = getColumnIndexOrThrow(_stmt, "txBytes")
        val _columnIndexOfRxSpeed: Int = getColumnIndexOrThrow(_stmt, "rxSpeed")
        val _columnIndexOfTxSpeed: Int = getColumnIndexOrThrow(_stmt, "txSpeed")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<TrafficRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrafficRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRxBytes: Long
          _tmpRxBytes = _stmt.getLong(_columnIndexOfRxBytes)
          val _tmpTxBytes: Long
          _tmpTxBytes = _stmt.getLong(_columnIndexOfTxBytes)
          val _tmpRxSpeed: Long
          _tmpRxSpeed = _stmt.getLong(_columnIndexOfRxSpeed)
          val _tmpTxSpeed: Long
          _tmpTxSpeed = _stmt.getLong(_columnIndexOfTxSpeed)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = TrafficRecord(_tmpId,_tmpRxBytes,_tmpTxBytes,_tmpRxSpeed,_tmpTxSpeed,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getAggregatedTxBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedTxBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<TrafficAggregateBucket> {
      // timestamp / ? is integer division, so bucket is an index, not a time. With bucketMs 60000,
      // timestamps 125000 and 179999 both land in bucket 2, which starts at 2 × 60000 = 120000.
      // Both range ends are inclusive. A bucketMs of 0 makes SQLite return NULL for every bucket,
      // merging all rows into one group.
      val _sql: String =
          "\n        SELECT (timestamp / ?) AS bucket, AVG(txSpeed) AS avgVal, MIN(txSpeed) AS minVal, MAX(txSpeed) AS maxVal\n        FROM traffic_records WHERE timestamp >= ? AND timestamp <= ?\n        GROUP BY bucket ORDER BY bucket ASC\n    "
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // The bucket width binds first because its placeholder appears in the SELECT list before
        // the WHERE bounds.
        _stmt.bindLong(_argIndex, bucketMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfBucket: Int = 0
        val _columnIndexOfAvgVal: Int = 1
        val _columnIndexOfMinVal: Int = 2
        val _columnIndexOfMaxVal: Int = 3
        // Only buckets that contain rows appear, so the list can skip bucket numbers, and a list
        // index does not match a bucket index.
        val _result: MutableList<TrafficAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrafficAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvgVal: Double
          // AVG yields a real value; MIN and MAX keep the column's integer type but are read as
          // Double, so one bucket type holds all three.
          _tmpAvgVal = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMinVal: Double
          _tmpMinVal = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMaxVal: Double
          _tmpMaxVal = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = TrafficAggregateBucket(_tmpBucket,_tmpAvgVal,_tmpMinVal,_tmpMaxVal)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getAggregatedRxBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedRxBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<TrafficAggregateBucket> {
      // Same bucketing, bind order and gaps as queryAggregatedTxBetween, applied to rxSpeed
      // instead of txSpeed.
      val _sql: String =
          "\n        SELECT (timestamp / ?) AS bucket, AVG(rxSpeed) AS avgVal, MIN(rxSpeed) AS minVal, MAX(rxSpeed) AS maxVal\n        FROM traffic_records WHERE timestamp >= ? AND timestamp <= ?\n        GROUP BY bucket ORDER BY bucket ASC\n    "
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, bucketMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfBucket: Int = 0
        val _columnIndexOfAvgVal: Int = 1
        val _columnIndexOfMinVal: Int = 2
        val _columnIndexOfMaxVal: Int = 3
        val _result: MutableList<TrafficAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrafficAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvgVal: Double
          _tmpAvgVal = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMinVal: Double
          _tmpMinVal = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMaxVal: Double
          _tmpMaxVal = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = TrafficAggregateBucket(_tmpBucket,_tmpAvgVal,_tmpMinVal,_tmpMaxVal)
          _result.add(_item)
        }
        // Buckets come back in ascending order, so the first entry is the earliest non-empty
        // bucket in the range.
        _result
      }
    }
  }
}
