/*
 * Keeps per-hour rx and tx byte totals in traffic_hourly, one row for each hourStart.
 * incrementHour adds deltas to an existing row in SQL and reports how many rows it changed, while
 * insertIgnore creates a row only when none exists for that hour. addUsage wraps the interface's
 * own body in a single transaction, so the DAO calls it makes commit or roll back together. Reads
 * go through read-only connections, and writes go through writable ones.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements TrafficHourlyDao over the traffic_hourly table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TrafficHourlyDao_Impl(
  __db: RoomDatabase,
) : TrafficHourlyDao {
  /**
   * The database that every method borrows its connections from.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfTrafficHourlyUsage: EntityInsertAdapter<TrafficHourlyUsage>
  init {
    this.__db = __db
    this.__insertAdapterOfTrafficHourlyUsage = object : EntityInsertAdapter<TrafficHourlyUsage>() {
      // OR IGNORE leaves an existing row for the same hourStart untouched.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `traffic_hourly` (`hourStart`,`rxBytes`,`txBytes`,`updatedAt`) VALUES (?,?,?,?)"

      // All four values are bound by position, in the column order of createQuery.
      protected override fun bind(statement: SQLiteStatement, entity: TrafficHourlyUsage) {
        statement.bindLong(1, entity.hourStart)
        statement.bindLong(2, entity.rxBytes)
        statement.bindLong(3, entity.txBytes)
        statement.bindLong(4, entity.updatedAt)
      }
    }
  }

  /**
   * BETWEEN includes both ends: with 3600000 and 7200000, rows whose hourStart equals either value
   * are returned. A start greater than the end gives an empty list.
   */
  public override suspend fun listBetween(startMs: Long, endMs: Long): List<TrafficHourlyUsage> {
    val _sql: String =
        "SELECT * FROM traffic_hourly WHERE hourStart BETWEEN ? AND ? ORDER BY hourStart ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, startMs)
        _stmt.bindLong(2, endMs)
        // Each index is looked up once by name before the loop, and a missing column throws.
        val _columnIndexOfHourStart: Int = getColumnIndexOrThrow(_stmt, "hourStart")
        val _columnIndexOfRxBytes: Int = getColumnIndexOrThrow(_stmt, "rxBytes")
        val _columnIndexOfTxBytes: Int = getColumnIndexOrThrow(_stmt, "txBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TrafficHourlyUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrafficHourlyUsage = TrafficHourlyUsage(_stmt.getLong(_columnIndexOfHourStart),
              _stmt.getLong(_columnIndexOfRxBytes), _stmt.getLong(_columnIndexOfTxBytes),
              _stmt.getLong(_columnIndexOfUpdatedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns Unit, so a row skipped because its hour already exists is not reported.
   */
  public override suspend fun insertIgnore(row: TrafficHourlyUsage): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTrafficHourlyUsage.insert(_connection, row)
  }

  /**
   * The addition happens inside SQL, so no stored value is read into Kotlin first. For example, a
   * stored rxBytes of 500 with an rxDelta of 200 becomes 700. updatedAt is overwritten with now.
   * The result is 0 when no row has this hourStart.
   */
  public override suspend fun incrementHour(
    hourStart: Long,
    rxDelta: Long,
    txDelta: Long,
    now: Long,
  ): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE traffic_hourly SET rxBytes = rxBytes + ?, txBytes = txBytes + ?, updatedAt = ? WHERE hourStart = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, rxDelta)
      _stmt.bindLong(2, txDelta)
      _stmt.bindLong(3, now)
      _stmt.bindLong(4, hourStart)
      _stmt.step()
      // Must follow step on the same connection to count this UPDATE's changes.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the interface's update-then-insert body in one transaction.
   */
  public override suspend fun addUsage(
    hourStart: Long,
    rxDelta: Long,
    txDelta: Long,
    now: Long,
  ): Unit = performInTransactionSuspending(__db) {
    // The interface's default body runs inside this transaction, so its DAO calls join it, and a
    // throw rolls back every write it made.
    super@TrafficHourlyDao_Impl.addUsage(hourStart, rxDelta, txDelta, now)
  }

  /**
   * COUNT(*) always yields one row, so the 0 branch only guards against an empty step.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM traffic_hourly"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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

  /**
   * MIN over an empty table yields one NULL row, read back as null.
   */
  public override suspend fun earliestHourStart(): Long? {
    // The isNull check below must come first, because reading a NULL with getLong gives 0, which
    // would make an empty table look like hour 0.
    val _sql: String = "SELECT MIN(hourStart) FROM traffic_hourly"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is a plain Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
