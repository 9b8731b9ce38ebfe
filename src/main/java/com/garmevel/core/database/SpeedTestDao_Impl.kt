/*
 * Implements SpeedTestDao against a RoomDatabase by preparing SQLite statements directly and
 * mapping rows to SpeedTestRecord by hand. Each method runs inside performSuspending: reads are
 * flagged read-only without a transaction, while insert and delete are flagged writable and run in
 * a transaction. Every query resolves its column indexes by name once before stepping rows, then
 * builds one SpeedTestRecord per row in the same seven-field order the insert adapter binds. Each
 * prepared statement is closed in a finally block, so it is released even when binding or reading
 * throws.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

public class SpeedTestDao_Impl(
  __db: RoomDatabase,
) : SpeedTestDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; it holds the INSERT OR REPLACE text and the
   * binding of the seven columns.
   */
  private val __insertAdapterOfSpeedTestRecord: EntityInsertAdapter<SpeedTestRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfSpeedTestRecord = object : EntityInsertAdapter<SpeedTestRecord>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `speedtest_history` (`timestamp`,`trigger`,`latencyMs`,`jitterMs`,`downloadMbps`,`uploadMbps`,`bytesUsed`) VALUES (?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 7 must follow the column order in createQuery; swapping two
      // bind calls would store values under the wrong column without any error.
      protected override fun bind(statement: SQLiteStatement, entity: SpeedTestRecord) {
        statement.bindLong(1, entity.timestamp)
        statement.bindText(2, entity.trigger)
        // The Int fields are widened to Long because SQLite binds integers only as 64-bit values.
        statement.bindLong(3, entity.latencyMs.toLong())
        statement.bindLong(4, entity.jitterMs.toLong())
        statement.bindDouble(5, entity.downloadMbps)
        statement.bindDouble(6, entity.uploadMbps)
        statement.bindLong(7, entity.bytesUsed)
      }
    }
  }

  public override suspend fun insert(record: SpeedTestRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSpeedTestRecord.insert(_connection, record)
  }

  /**
   * Both bounds are inclusive only at the start: with sinceMs = 1000, rows at 999, 1000 and 1500
   * give [1000, 1500] in that order.
   */
  public override suspend fun getSince(sinceMs: Long): List<SpeedTestRecord> {
    val _sql: String = "SELECT * FROM speedtest_history WHERE timestamp >= ? ORDER BY timestamp ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sinceMs)
        // Throws if the result lacks a named column, so a mismatch between the table and these
        // names fails here instead of returning shifted values.
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
        val _columnIndexOfLatencyMs: Int = getColumnIndexOrThrow(_stmt, "latencyMs")
        val _columnIndexOfJitterMs: Int = getColumnIndexOrThrow(_stmt, "jitterMs")
        val _columnIndexOfDownloadMbps: Int = getColumnIndexOrThrow(_stmt, "downloadMbps")
        val _columnIndexOfUploadMbps: Int = getColumnIndexOrThrow(_stmt, "uploadMbps")
        val _columnIndexOfBytesUsed: Int = getColumnIndexOrThrow(_stmt, "bytesUsed")
        val _result: MutableList<SpeedTestRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: SpeedTestRecord
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTrigger: String
          _tmpTrigger = _stmt.getText(_columnIndexOfTrigger)
          val _tmpLatencyMs: Int
          // Read as Long and narrowed to Int to match the record's field type.
          _tmpLatencyMs = _stmt.getLong(_columnIndexOfLatencyMs).toInt()
          val _tmpJitterMs: Int
          _tmpJitterMs = _stmt.getLong(_columnIndexOfJitterMs).toInt()
          val _tmpDownloadMbps: Double
          _tmpDownloadMbps = _stmt.getDouble(_columnIndexOfDownloadMbps)
          val _tmpUploadMbps: Double
          _tmpUploadMbps = _stmt.getDouble(_columnIndexOfUploadMbps)
          val _tmpBytesUsed: Long
          _tmpBytesUsed = _stmt.getLong(_columnIndexOfBytesUsed)
          _item = SpeedTestRecord(_tmpTimestamp,_tmpTrigger,_tmpLatencyMs,_tmpJitterMs,_tmpDownloadMbps,_tmpUploadMbps,_tmpBytesUsed)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The default of 100 comes from the interface declaration, since an override cannot declare its
   * own default; results are newest first.
   */
  public override suspend fun getRecent(limit: Int): List<SpeedTestRecord> {
    val _sql: String = "SELECT * FROM speedtest_history ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite treats a negative LIMIT as no limit, so a negative argument returns every row.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
        val _columnIndexOfLatencyMs: Int = getColumnIndexOrThrow(_stmt, "latencyMs")
        val _columnIndexOfJitterMs: Int = getColumnIndexOrThrow(_stmt, "jitterMs")
        val _columnIndexOfDownloadMbps: Int = getColumnIndexOrThrow(_stmt, "downloadMbps")
        val _columnIndexOfUploadMbps: Int = getColumnIndexOrThrow(_stmt, "uploadMbps")
        val _columnIndexOfBytesUsed: Int = getColumnIndexOrThrow(_stmt, "bytesUsed")
        val _result: MutableList<SpeedTestRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: SpeedTestRecord
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTrigger: String
          _tmpTrigger = _stmt.getText(_columnIndexOfTrigger)
          val _tmpLatencyMs: Int
          _tmpLatencyMs = _stmt.getLong(_columnIndexOfLatencyMs).toInt()
          val _tmpJitterMs: Int
          _tmpJitterMs = _stmt.getLong(_columnIndexOfJitterMs).toInt()
          val _tmpDownloadMbps: Double
          _tmpDownloadMbps = _stmt.getDouble(_columnIndexOfDownloadMbps)
          val _tmpUploadMbps: Double
          _tmpUploadMbps = _stmt.getDouble(_columnIndexOfUploadMbps)
          val _tmpBytesUsed: Long
          _tmpBytesUsed = _stmt.getLong(_columnIndexOfBytesUsed)
          _item = SpeedTestRecord(_tmpTimestamp,_tmpTrigger,_tmpLatencyMs,_tmpJitterMs,_tmpDownloadMbps,_tmpUploadMbps,_tmpBytesUsed)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs writable and in a transaction, so the delete and the changed-row count read come from the
   * same connection.
   */
  public override suspend fun deleteOlderThan(cutoff: Long): Int {
    val _sql: String = "DELETE FROM speedtest_history WHERE timestamp < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, cutoff)
        // A DELETE yields no rows, so one step runs it to completion.
        _stmt.step()
        // Reads SQLite's changed-row count for the statement just run, which is the value returned
        // to the caller.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM speedtest_history"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) produces one row even on an empty table, giving 0 there; the else branch also
        // yields 0 if no row is stepped.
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
     * Empty because every SpeedTestRecord field maps to a SQLite integer, real or text column
     * without a converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
