package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CpuHistoryDao_Impl(
  __db: RoomDatabase,
) : CpuHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCpuHistoryRecord: EntityInsertAdapter<CpuHistoryRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfCpuHistoryRecord = object : EntityInsertAdapter<CpuHistoryRecord>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `cpu_history` (`id`,`usagePercent`,`coreCount`,`maxFreqMhz`,`temperature`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CpuHistoryRecord) {
        statement.bindLong(1, entity.id)
        statement.bindDouble(2, entity.usagePercent)
        statement.bindLong(3, entity.coreCount.toLong())
        statement.bindDouble(4, entity.maxFreqMhz)
        statement.bindDouble(5, entity.temperature)
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  public override suspend fun insert(record: CpuHistoryRecord): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfCpuHistoryRecord.insertAndReturnId(_connection, record)
    _result
  }

  public override suspend fun insertAll(records: List<CpuHistoryRecord>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCpuHistoryRecord.insert(_connection, records)
  }

  public override suspend fun getRecentRecords(limit: Int): List<CpuHistoryRecord> {
    val _sql: String = "SELECT * FROM cpu_history ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsagePercent: Int = getColumnIndexOrThrow(_stmt, "usagePercent")
        val _columnIndexOfCoreCount: Int = getColumnIndexOrThrow(_stmt, "coreCount")
        val _columnIndexOfMaxFreqMhz: Int = getColumnIndexOrThrow(_stmt, "maxFreqMhz")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CpuHistoryRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUsagePercent: Double
          _tmpUsagePercent = _stmt.getDouble(_columnIndexOfUsagePercent)
          val _tmpCoreCount: Int
          _tmpCoreCount = _stmt.getLong(_columnIndexOfCoreCount).toInt()
          val _tmpMaxFreqMhz: Double
          _tmpMaxFreqMhz = _stmt.getDouble(_columnIndexOfMaxFreqMhz)
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = CpuHistoryRecord(_tmpId, _tmpUsagePercent, _tmpCoreCount, _tmpMaxFreqMhz,
              _tmpTemperature, _tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecordsSince(startTime: Long): List<CpuHistoryRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryRecordsSince(startTime, _connection)
    }
  }

  public override suspend fun getLightweightSince(startTime: Long): List<CpuHistoryLight> {
    return performSuspending(__db, true, false) { _connection ->
      queryLightweightSince(startTime, _connection)
    }
  }

  public override suspend fun getRecordsSinceLimited(startTime: Long, limit: Int):
      List<CpuHistoryRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryObject(startTime, limit, _connection)
    }
  }

  public override suspend fun getAggregatedUsageBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<CpuAggregateBucket> {
    return performSuspending(__db, true, false) { _connection ->
      queryAggregatedUsageBetween(startTime, endTime, bucketMs, _connection)
    }
  }

  public override suspend fun getAggregatedTemperatureBetween(
    startTime: Long,
    endTime: Long,
    bucketMs: Long,
  ): List<CpuAggregateBucket> {
    return performSuspending(__db, true, false) { _connection ->
      queryAggregatedTemperatureBetween(startTime, endTime, bucketMs, _connection)
    }
  }

  public override suspend fun deleteOlderThan(cutoff: Long): Int {
    return performSuspending(__db, false, true) { _connection ->
      queryDeleteOlderThan(cutoff, _connection)
    }
  }

  public override suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int {
    return performSuspending(__db, false, true) { _connection ->
      queryInt(cutoff, limit, _connection)
    }
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM cpu_history"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteOlderThanBatched], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryInt(cutoff: Long, limit: Int, _connection: SQLiteConnection): Int {
      val _sql: String =
          "DELETE FROM cpu_history WHERE rowid IN (SELECT rowid FROM cpu_history WHERE timestamp < ? LIMIT ?)"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSinceLimited], run on its connection (HistoryQueryFunction calls it too). */
    @JvmStatic
    public fun queryObject(startTime: Long, limit: Int, _connection: SQLiteConnection): List<CpuHistoryRecord> {
      val _sql: String =
          "SELECT * FROM cpu_history WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsagePercent: Int = getColumnIndexOrThrow(_stmt, "usagePercent")
        val _columnIndexOfCoreCount: Int = getColumnIndexOrThrow(_stmt, "coreCount")
        val _columnIndexOfMaxFreqMhz: Int = getColumnIndexOrThrow(_stmt, "maxFreqMhz")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CpuHistoryRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUsagePercent: Double
          _tmpUsagePercent = _stmt.getDouble(_columnIndexOfUsagePercent)
          val _tmpCoreCount: Int
          _tmpCoreCount = _stmt.getLong(_columnIndexOfCoreCount).toInt()
          val _tmpMaxFreqMhz: Double
          _tmpMaxFreqMhz = _stmt.getDouble(_columnIndexOfMaxFreqMhz)
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = CpuHistoryRecord(_tmpId, _tmpUsagePercent, _tmpCoreCount, _tmpMaxFreqMhz,
              _tmpTemperature, _tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getAggregatedUsageBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedUsageBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<CpuAggregateBucket> {
      val _sql: String = """
          |
          |        SELECT (timestamp / ?) AS bucket, AVG(usagePercent) AS avgVal, MIN(usagePercent) AS minVal, MAX(usagePercent) AS maxVal
          |        FROM cpu_history WHERE timestamp >= ? AND timestamp <= ?
          |        GROUP BY bucket ORDER BY bucket ASC
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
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
        val _result: MutableList<CpuAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvgVal: Double
          _tmpAvgVal = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMinVal: Double
          _tmpMinVal = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMaxVal: Double
          _tmpMaxVal = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = CpuAggregateBucket(_tmpBucket, _tmpAvgVal, _tmpMinVal, _tmpMaxVal)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getAggregatedTemperatureBetween], run on its connection (DaoQueryFunction calls it too). */
    @JvmStatic
    public fun queryAggregatedTemperatureBetween(startTime: Long, endTime: Long, bucketMs: Long, _connection: SQLiteConnection): List<CpuAggregateBucket> {
      val _sql: String = """
          |
          |        SELECT (timestamp / ?) AS bucket, AVG(temperature) AS avgVal, MIN(temperature) AS minVal, MAX(temperature) AS maxVal
          |        FROM cpu_history WHERE timestamp >= ? AND timestamp <= ?
          |        GROUP BY bucket ORDER BY bucket ASC
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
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
        val _result: MutableList<CpuAggregateBucket> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuAggregateBucket
          val _tmpBucket: Long
          _tmpBucket = _stmt.getLong(_columnIndexOfBucket)
          val _tmpAvgVal: Double
          _tmpAvgVal = _stmt.getDouble(_columnIndexOfAvgVal)
          val _tmpMinVal: Double
          _tmpMinVal = _stmt.getDouble(_columnIndexOfMinVal)
          val _tmpMaxVal: Double
          _tmpMaxVal = _stmt.getDouble(_columnIndexOfMaxVal)
          _item = CpuAggregateBucket(_tmpBucket, _tmpAvgVal, _tmpMinVal, _tmpMaxVal)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getRecordsSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryRecordsSince(startTime: Long, _connection: SQLiteConnection): List<CpuHistoryRecord> {
      val _sql: String =
          "SELECT * FROM cpu_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsagePercent: Int = getColumnIndexOrThrow(_stmt, "usagePercent")
        val _columnIndexOfCoreCount: Int = getColumnIndexOrThrow(_stmt, "coreCount")
        val _columnIndexOfMaxFreqMhz: Int = getColumnIndexOrThrow(_stmt, "maxFreqMhz")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CpuHistoryRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuHistoryRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUsagePercent: Double
          _tmpUsagePercent = _stmt.getDouble(_columnIndexOfUsagePercent)
          val _tmpCoreCount: Int
          _tmpCoreCount = _stmt.getLong(_columnIndexOfCoreCount).toInt()
          val _tmpMaxFreqMhz: Double
          _tmpMaxFreqMhz = _stmt.getDouble(_columnIndexOfMaxFreqMhz)
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = CpuHistoryRecord(_tmpId, _tmpUsagePercent, _tmpCoreCount, _tmpMaxFreqMhz,
              _tmpTemperature, _tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [getLightweightSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryLightweightSince(startTime: Long, _connection: SQLiteConnection): List<CpuHistoryLight> {
      val _sql: String =
          "SELECT timestamp, usagePercent, temperature FROM cpu_history WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        val _columnIndexOfTimestamp: Int = 0
        val _columnIndexOfUsagePercent: Int = 1
        val _columnIndexOfTemperature: Int = 2
        val _result: MutableList<CpuHistoryLight> = mutableListOf()
        while (_stmt.step()) {
          val _item: CpuHistoryLight
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpUsagePercent: Double
          _tmpUsagePercent = _stmt.getDouble(_columnIndexOfUsagePercent)
          val _tmpTemperature: Double
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature)
          _item = CpuHistoryLight(_tmpTimestamp, _tmpUsagePercent, _tmpTemperature)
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
      val _sql: String = "DELETE FROM cpu_history WHERE timestamp < ?"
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
