/*
 * Stores and reads signal measurement rows in the signal_history table through Room's connection
 * API. Each suspending DAO method gets a connection with performSuspending, writing inside a
 * transaction and reading on a read-only connection without one. That connection goes either to
 * the shared insert adapter or to a static query function in the companion object. Those companion
 * functions prepare one statement, bind arguments in placeholder order, step through the rows and
 * build SignalRecord, SignalLight or SignalAggregateBucket values, closing the statement through
 * use. Because they take a bare SQLiteConnection, they can also run on a connection the caller
 * already holds.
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

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "DEPRECATION", "UNCHECKED_CAST")
public class SignalDao_Impl(
  private val __db: RoomDatabase,
) : SignalDao {
  /**
   * Built once in init and reused by insert and insertAll, so both use the same INSERT text and
   * the same column binding.
   */
  private val __insertAdapterOfSignalRecord: EntityInsertAdapter<SignalRecord>

  init {
    this.__insertAdapterOfSignalRecord = object : EntityInsertAdapter<SignalRecord>() {
      // INSERT OR ABORT makes a constraint conflict, such as an id already in the table, fail the
      // statement with an exception instead of replacing the row. nullif(?, 0) writes an id of 0
      // as NULL, which SQLite replaces with a new row id when id is the table's integer primary
      // key; any other id is stored as given.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `signal_history` (`id`,`rsrp`,`sinr`,`rsrq`,`rssi`,`rat`,`operator`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Binds by placeholder position 1 to 8, matching the column list in createQuery, so
      // reordering one without the other would store values in the wrong columns. The Int readings
      // are widened to Long because integers are bound as Long.
      public override fun bind(statement: SQLiteStatement, entity: SignalRecord) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.rsrp.toLong())
        statement.bindLong(3, entity.sinr.toLong())
        statement.bindLong(4, entity.rsrq.toLong())
        statement.bindLong(5, entity.rssi.toLong())
        statement.bindText(6, entity.rat)
        statement.bindText(7, entity.operator)
        statement.bindLong(8, entity.timestamp)
      }
    }
  }

  /**
   * insertAndReturnId reports the row id of the inserted record, including the id SQLite assigns
   * when the record carried id 0.
   */
  public override suspend fun insert(record: SignalRecord): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSignalRecord.insertAndReturnId(_connection, record)
  }

  /**
   * The whole list goes through one transaction, so if any row aborts, the exception propagates
   * and none of the list is kept. An empty list writes nothing.
   */
  public override suspend fun insertAll(records: List<SignalRecord>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSignalRecord.insert(_connection, records)
  }

  /**
   * Returns the number of removed rows as counted by runDeleteOlderThan.
   */
  public override suspend fun deleteOlderThan(cutoff: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    runDeleteOlderThan(cutoff, _connection)
  }

  /**
   * Removes at most limit rows per call. A result equal to limit means rows older than cutoff may
   * remain, and a smaller result means none are left.
   */
  public override suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int =
      performSuspending(__db, false, true) { _connection ->
    queryInt(cutoff, limit, _connection)
  }

  /**
   * Read-only and outside a transaction, like every read here. The result is null when the table
   * is empty.
   */
  public override suspend fun getLatest(): SignalRecord? {
    return performSuspending(__db, true, false) { _connection ->
      querySignals(_connection)
    }
  }

  public override suspend fun getRecordsSince(startTime: Long): List<SignalRecord> {
    return performSuspending(__db, true, false) { _connection ->
      querySinceRecords(startTime, _connection)
    }
  }

  public override suspend fun getRecentRecords(limit: Int): List<SignalRecord> {
    // Newest first: rows are sorted by timestamp descending and cut to limit, so with five stored
    // rows and limit 3 the three latest come back. SQLite treats a negative limit as no limit.
    val _sql: String = "SELECT * FROM signal_history ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are looked up by name because SELECT * follows the table's own column order. A
        // missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRsrp: Int = getColumnIndexOrThrow(_stmt, "rsrp")
        val _columnIndexOfSinr: Int = getColumnIndexOrThrow(_stmt, "sinr")
        val _columnIndexOfRsrq: Int = getColumnIndexOrThrow(_stmt, "rsrq")
        val _columnIndexOfRssi: Int = getColumnIndexOrThrow(_stmt, "rssi")
        val _columnIndexOfRat: Int = getColumnIndexOrThrow(_stmt, "rat")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SignalRecord> = mutableListOf()
        // step moves to the next row and returns false after the last one, so an empty table gives
        // an empty list.
        while (_stmt.step()) {
          val _item: SignalRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRsrp: Int
          // Integer columns are read as Long and narrowed with toInt, so a stored value outside
          // the Int range would wrap.
          _tmpRsrp = _stmt.getLong(_columnIndexOfRsrp).toInt()
          val _tmpSinr: Int
          _tmpSinr = _stmt.getLong(_columnIndexOfSinr).toInt()
          val _tmpRsrq: Int
          _tmpRsrq = _stmt.getLong(_columnIndexOfRsrq).toInt()
          val _tmpRssi: Int
          _tmpRssi = _stmt.getLong(_columnIndexOfRssi).toInt()
          val _tmpRat: String
          _tmpRat = _stmt.getText(_columnIndexOfRat)
          val _tmpOperator: String
          _tmpOperator = _stmt.getText(_columnIndexOfOperator)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SignalRecord(_tmpId,_tmpRsrp,_tmpSinr,_tmpRsrq,_tmpRssi,_tmpRat,_tmpOperator,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      }
    }
  }

  public override suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<SignalRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryObject(startTime, limit, _connection)
    }
  }

  public override suspend fun getLightweightSince(startTime: Long): List<SignalLight> {
    return performSuspending(__db, true, false) { _connection ->
      queryLightweightSince(startTime, _connection)
    }
  }

  public override suspend fun getCount(): Int {
    return performSuspending(__db, true, false) { _connection ->
      loadSignals(_connection)
    }
  }

  public override suspend fun getAggregatedRsrpBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<SignalAggregateBucket> {
    return performSuspending(__db, true, false) { _connection ->
      queryAggregatedRsrp(startTime, endTime, bucketMs, _connection)
    }
  }

  public override suspend fun getAggregatedSinrBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<SignalAggregateBucket> {
    return performSuspending(__db, true, false) { _connection ->
      queryAggregatedSinr(startTime, endTime, bucketMs, _connection)
    }
  }

  public companion object {
    /**
     * Empty because every mapped field is a Long, Int or String, which bind and read directly
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteOlderThanBatched], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryInt(cutoff: Long, limit: Int, _connection: SQLiteConnection): Int {
      // The subquery picks up to limit rowids older than cutoff, and the outer DELETE removes just
      // those. With no ORDER BY, SQLite chooses which old rows go first. For example, 250 old rows
      // and limit 100 take three calls, returning 100, 100 and 50.
      val _sql: String =
          "DELETE FROM signal_history WHERE rowid IN (SELECT rowid FROM signal_history WHERE timestamp < ? LIMIT ?)"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // Arguments are bound in placeholder order: cutoff for the timestamp test, then limit for
        // the subquery.
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // A DELETE yields no rows, so one step runs it and its return value is not needed.
        // getTotalChangedRows then reads how many rows the most recent statement on this
        // connection changed.
        _stmt.step()
        getTotalChangedRows(_connection)
      }
    }

    /** The statement of [getRecordsSinceLimited], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryObject(startTime: Long, limit: Int, _connection: SQLiteConnection): List<SignalRecord> {
      // Keeps the newest limit rows at or after startTime and lists them newest first. This is the
      // reverse of querySinceRecords, so a caller wanting oldest first must reverse the list.
      val _sql: String =
          "SELECT * FROM signal_history WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRsrp: Int = getColumnIndexOrThrow(_stmt, "rsrp")
        val _columnIndexOfSinr: Int = getColumnIndexOrThrow(_stmt, "sinr")
        val _columnIndexOfRsrq: Int = getColumnIndexOrThrow(_stmt, "rsrq")
        val _columnIndexOfRssi: Int = getColumnIndexOrThrow(_stmt, "rssi")
        val _columnIndexOfRat: Int = getColumnIndexOrThrow(_stmt, "rat")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SignalRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: SignalRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRsrp: Int
          _tmpRsrp = _stmt.getLong(_columnIndexOfRsrp).toInt()
          val _tmpSinr: Int
          _tmpSinr = _stmt.getLong(_columnIndexOfSinr).toInt()
          val _tmpRsrq: Int
          _tmpRsrq = _stmt.getLong(_columnIndexOfRsrq).toInt()
          val _tmpRssi: Int
          _tmpRssi = _stmt.getLong(_columnIndexOfRssi).toInt()
          val _tmpRat: String
          _tmpRat = _stmt.getText(_columnIndexOfRat)
          val _tmpOperator: String
          _tmpOperator = _stmt.getText(_columnIndexOfOperator)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SignalRecord(_tmpId,_tmpRsrp,_tmpSinr,_tmpRsrq,_tmpRssi,_tmpRat,_tmpOperator,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getAggregatedSinrBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedSinr(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<SignalAggregateBucket> {
      // Integer division by bucketMs turns each timestamp into a bucket index. With bucketMs
      // 60000, timestamps 120000 and 179999 share bucket 2, and 180000 starts bucket 3. Both
      // window ends are inclusive. Rows with sinr 0 are left out, so they affect neither the
      // average nor the minimum. Buckets without rows do not appear, so the list can have gaps.
      val _sql: String = """
          |
          |        SELECT (timestamp / ?) AS bucket, AVG(sinr) AS avgVal, MIN(sinr) AS minVal, MAX(sinr) AS maxVal
          |        FROM signal_history WHERE timestamp >= ? AND timestamp <= ? AND sinr != 0
          |        GROUP BY bucket ORDER BY bucket ASC
          |    
          """.trimMargin()
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // Binding follows the placeholders: bucketMs as the divisor first, then startTime and
        // endTime.
        _stmt.bindLong(_argIndex, bucketMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endTime)
        // Fixed indexes work because the select list names its four columns in this order.
        val _columnIndexOfBucket: Int = 0
        val _columnIndexOfAvgVal: Int = 1
        val _columnIndexOfMinVal: Int = 2
        val _columnIndexOfMaxVal: Int = 3
        val _result: MutableList<SignalAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: SignalAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvg: Double
          // AVG gives a fraction, and MIN and MAX of the integer column are also read as Double,
          // so all three share one type.
          _tmpAvg = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMin: Double
          _tmpMin = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMax: Double
          _tmpMax = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = SignalAggregateBucket(_tmpBucket,_tmpAvg,_tmpMin,_tmpMax)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getAggregatedRsrpBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedRsrp(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<SignalAggregateBucket> {
      // Groups rows the same way as queryAggregatedSinr but over rsrp, skipping rows whose rsrp is
      // 0. A bucketMs of 0 makes SQLite's division yield NULL, so every row lands in one group
      // whose bucket reads back as 0.
      val _sql: String = """
          |
          |        SELECT (timestamp / ?) AS bucket, AVG(rsrp) AS avgVal, MIN(rsrp) AS minVal, MAX(rsrp) AS maxVal
          |        FROM signal_history WHERE timestamp >= ? AND timestamp <= ? AND rsrp != 0
          |        GROUP BY bucket ORDER BY bucket ASC
          |    
          """.trimMargin()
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
        val _result: MutableList<SignalAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: SignalAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvg: Double
          _tmpAvg = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMin: Double
          _tmpMin = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMax: Double
          _tmpMax = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = SignalAggregateBucket(_tmpBucket,_tmpAvg,_tmpMin,_tmpMax)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun runDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Int {
      // The comparison is strict, so a row stamped exactly at cutoff is kept. After the single
      // step, getTotalChangedRows gives the count removed.
      val _sql: String = "DELETE FROM signal_history WHERE timestamp < ?"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
        getTotalChangedRows(_connection)
      }
    }

    /** The statement of [getRecordsSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun querySinceRecords(startTime: Long, _connection: SQLiteConnection): List<SignalRecord> {
      // Returns every row at or after startTime, oldest first, with no limit, so a wide window
      // loads the whole range into one list.
      val _sql: String =
          "SELECT * FROM signal_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRsrp: Int = getColumnIndexOrThrow(_stmt, "rsrp")
        val _columnIndexOfSinr: Int = getColumnIndexOrThrow(_stmt, "sinr")
        val _columnIndexOfRsrq: Int = getColumnIndexOrThrow(_stmt, "rsrq")
        val _columnIndexOfRssi: Int = getColumnIndexOrThrow(_stmt, "rssi")
        val _columnIndexOfRat: Int = getColumnIndexOrThrow(_stmt, "rat")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SignalRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: SignalRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRsrp: Int
          _tmpRsrp = _stmt.getLong(_columnIndexOfRsrp).toInt()
          val _tmpSinr: Int
          _tmpSinr = _stmt.getLong(_columnIndexOfSinr).toInt()
          val _tmpRsrq: Int
          _tmpRsrq = _stmt.getLong(_columnIndexOfRsrq).toInt()
          val _tmpRssi: Int
          _tmpRssi = _stmt.getLong(_columnIndexOfRssi).toInt()
          val _tmpRat: String
          _tmpRat = _stmt.getText(_columnIndexOfRat)
          val _tmpOperator: String
          _tmpOperator = _stmt.getText(_columnIndexOfOperator)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SignalRecord(_tmpId,_tmpRsrp,_tmpSinr,_tmpRsrq,_tmpRssi,_tmpRat,_tmpOperator,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getLightweightSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryLightweightSince(startTime: Long, _connection: SQLiteConnection): List<SignalLight> {
      val _sql: String =
          "SELECT timestamp, rsrp, sinr FROM signal_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      return _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        // Only three columns are selected, so indexes 0, 1 and 2 follow the select list order and
        // rsrq, rssi, rat and operator are never read.
        val _columnIndexOfTimestamp: Int = 0
        val _columnIndexOfRsrp: Int = 1
        val _columnIndexOfSinr: Int = 2
        val _result: MutableList<SignalLight> = mutableListOf()
        while (_stmt.step()) {
          val _item: SignalLight
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpRsrp: Int
          _tmpRsrp = _stmt.getLong(_columnIndexOfRsrp).toInt()
          val _tmpSinr: Int
          _tmpSinr = _stmt.getLong(_columnIndexOfSinr).toInt()
          _item = SignalLight(_tmpTimestamp,_tmpRsrp,_tmpSinr)
          _result.add(_item)
        }
        _result
      }
    }

    /** The statement of [getLatest], run on its connection (ValueMapper2 calls it too). */
    @JvmStatic
    public fun querySignals(_connection: SQLiteConnection): SignalRecord? {
      // Only the first step is taken. When two rows share the latest timestamp, the query does not
      // fix which one is returned.
      val _sql: String = "SELECT * FROM signal_history ORDER BY timestamp DESC LIMIT 1"
      return _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRsrp: Int = getColumnIndexOrThrow(_stmt, "rsrp")
        val _columnIndexOfSinr: Int = getColumnIndexOrThrow(_stmt, "sinr")
        val _columnIndexOfRsrq: Int = getColumnIndexOrThrow(_stmt, "rsrq")
        val _columnIndexOfRssi: Int = getColumnIndexOrThrow(_stmt, "rssi")
        val _columnIndexOfRat: Int = getColumnIndexOrThrow(_stmt, "rat")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: SignalRecord?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRsrp: Int
          _tmpRsrp = _stmt.getLong(_columnIndexOfRsrp).toInt()
          val _tmpSinr: Int
          _tmpSinr = _stmt.getLong(_columnIndexOfSinr).toInt()
          val _tmpRsrq: Int
          _tmpRsrq = _stmt.getLong(_columnIndexOfRsrq).toInt()
          val _tmpRssi: Int
          _tmpRssi = _stmt.getLong(_columnIndexOfRssi).toInt()
          val _tmpRat: String
          _tmpRat = _stmt.getText(_columnIndexOfRat)
          val _tmpOperator: String
          _tmpOperator = _stmt.getText(_columnIndexOfOperator)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = SignalRecord(_tmpId,_tmpRsrp,_tmpSinr,_tmpRsrq,_tmpRssi,_tmpRat,_tmpOperator,_tmpTimestamp)
        } else {
          // No first row means the table is empty.
          _result = null
        }
        _result
      }
    }

    /** The statement of [getCount], run on its connection (ValueMapper2 calls it too). */
    @JvmStatic
    public fun loadSignals(_connection: SQLiteConnection): Int {
      val _sql: String = "SELECT COUNT(*) FROM signal_history"
      return _connection.prepare(_sql).use { _stmt ->
        val _result: Int
        // COUNT(*) always yields exactly one row, which is 0 for an empty table, so the else
        // branch only guards the step. The Long count is narrowed with toInt.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      }
    }
  }
}
