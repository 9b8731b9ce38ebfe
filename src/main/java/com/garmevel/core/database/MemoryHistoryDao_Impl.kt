/*
 * Stores and reads memory samples in SQLite through Room's connection API. Each DAO method takes a
 * connection from performSuspending and passes it to a companion function. That function prepares
 * one statement, binds its arguments, reads the rows (through readRecords for whole rows) and
 * closes the statement in finally. Because these functions take the connection as a parameter,
 * code that already holds a connection can run the same SQL without going through the DAO. Writes
 * use either the insert adapter or a DELETE followed by a changed-row count.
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
 * Implements MemoryHistoryDao over the memory_history table. Reads run read-only outside a
 * transaction, writes inside one.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MemoryHistoryDao_Impl(
  __db: RoomDatabase,
) : MemoryHistoryDao {
  private val __db: RoomDatabase

  /**
   * Holds the INSERT text and field binding for MemoryHistoryRecord, shared by insert and
   * insertAll.
   */
  private val __insertAdapterOfMemoryHistoryRecord: EntityInsertAdapter<MemoryHistoryRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfMemoryHistoryRecord = object :
        EntityInsertAdapter<MemoryHistoryRecord>() {
      // An id of 0 binds as NULL, so the table assigns the key. A nonzero id that already exists
      // aborts the statement with an error.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `memory_history` (`id`,`total`,`used`,`available`,`usagePercent`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MemoryHistoryRecord) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.total)
        statement.bindLong(3, entity.used)
        statement.bindLong(4, entity.available)
        statement.bindDouble(5, entity.usagePercent)
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  /**
   * Returns the row id of the new row.
   */
  public override suspend fun insert(record: MemoryHistoryRecord): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfMemoryHistoryRecord.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * The whole list is written in one transaction. If any row fails, the error propagates and none
   * of the list is committed.
   */
  public override suspend fun insertAll(records: List<MemoryHistoryRecord>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemoryHistoryRecord.insert(_connection, records)
  }

  public override suspend fun getRecordsSince(startTime: Long): List<MemoryHistoryRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryRecordsSince(startTime, _connection)
    }
  }

  public override suspend fun getRecordsSinceLimited(startTime: Long, limit: Int):
      List<MemoryHistoryRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryObject(startTime, limit, _connection)
    }
  }

  public override suspend fun getAggregatedUsageBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<MemoryAggregateBucket> {
    return performSuspending(__db, true, false) { _connection ->
      queryAggregatedMemoryBetween(startTime, endTime, bucketMs, _connection)
    }
  }

  public override suspend fun deleteOlderThan(cutoff: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    queryDeleteOlderThan(cutoff, _connection)
  }

  /**
   * Unlike deleteOlderThan, this caps the rows removed per transaction. The return value lets a
   * caller tell when nothing older remains.
   */
  public override suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int =
      performSuspending(__db, false, true) { _connection ->
    queryInt(cutoff, limit, _connection)
  }

  public override suspend fun getCount(): Int {
    return performSuspending(__db, true, false) { _connection ->
      queryHistory(_connection)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Maps every row of a SELECT * on memory_history.
     */
    private fun readRecords(_stmt: SQLiteStatement): List<MemoryHistoryRecord> {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
      val _columnIndexOfUsed: Int = getColumnIndexOrThrow(_stmt, "used")
      val _columnIndexOfAvailable: Int = getColumnIndexOrThrow(_stmt, "available")
      val _columnIndexOfUsagePercent: Int = getColumnIndexOrThrow(_stmt, "usagePercent")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _result: MutableList<MemoryHistoryRecord> = mutableListOf()
      while (_stmt.step()) {
        val _item: MemoryHistoryRecord = MemoryHistoryRecord(_stmt.getLong(_columnIndexOfId),
            _stmt.getLong(_columnIndexOfTotal), _stmt.getLong(_columnIndexOfUsed),
            _stmt.getLong(_columnIndexOfAvailable), _stmt.getDouble(_columnIndexOfUsagePercent),
            _stmt.getLong(_columnIndexOfTimestamp))
        _result.add(_item)
      }
      return _result
    }

    /** The statement of [deleteOlderThanBatched], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryInt(cutoff: Long, limit: Int, _connection: SQLiteConnection): Int {
      // The inner SELECT picks at most limit rowids older than cutoff, and only those rows are
      // deleted. With 500 such rows and limit 200, three calls return 200, 200 and 100.
      val _sql: String =
          "DELETE FROM memory_history WHERE rowid IN (SELECT rowid FROM memory_history WHERE timestamp < ? LIMIT ?)"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, cutoff)
        _stmt.bindLong(2, limit.toLong())
        _stmt.step()
        // Returns the rows removed by this DELETE, read from the same connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSinceLimited], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryObject(startTime: Long, limit: Int, _connection: SQLiteConnection): List<MemoryHistoryRecord> {
      // DESC with LIMIT keeps the newest rows from startTime on. For example, 300 matching rows
      // with limit 100 return the latest 100, newest first.
      val _sql: String =
          "SELECT * FROM memory_history WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, startTime)
        _stmt.bindLong(2, limit.toLong())
        readRecords(_stmt)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getAggregatedUsageBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedMemoryBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<MemoryAggregateBucket> {
      // Both values are integers, so SQLite divides to a whole number: bucketMs 60000 puts
      // timestamp 125000 in bucket 2, which starts at 120000. Both time bounds are inclusive. A
      // bucketMs of 0 makes every bucket NULL, which groups all rows into one bucket that reads
      // back as 0.
      val _sql: String = """
          |
          |        SELECT (timestamp / ?) AS bucket, AVG(usagePercent) AS avgVal, MIN(usagePercent) AS minVal, MAX(usagePercent) AS maxVal
          |        FROM memory_history WHERE timestamp >= ? AND timestamp <= ?
          |        GROUP BY bucket ORDER BY bucket ASC
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        // Placeholders follow the SQL, not the parameter list: bucketMs comes first, then
        // startTime and endTime.
        _stmt.bindLong(1, bucketMs)
        _stmt.bindLong(2, startTime)
        _stmt.bindLong(3, endTime)
        val _result: MutableList<MemoryAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          // Columns are read by position, 0 to 3, in the order of the SELECT list, with no name
          // lookup.
          val _item: MemoryAggregateBucket = MemoryAggregateBucket(_stmt.getLong(0),
              _stmt.getDouble(1), _stmt.getDouble(2), _stmt.getDouble(3))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryRecordsSince(startTime: Long, _connection: SQLiteConnection): List<MemoryHistoryRecord> {
      // The start bound is inclusive and rows come oldest first.
      val _sql: String = "SELECT * FROM memory_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, startTime)
        readRecords(_stmt)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Int {
      // The comparison is strict, so rows exactly at cutoff are kept.
      val _sql: String = "DELETE FROM memory_history WHERE timestamp < ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, cutoff)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getCount], run on its connection (ValueMapper2 calls it too). */
    @JvmStatic
    public fun queryHistory(_connection: SQLiteConnection): Int {
      val _sql: String = "SELECT COUNT(*) FROM memory_history"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        val _result: Int
        // COUNT(*) always yields one row, so the else branch is only a guard.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}
