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
 * Implements AlertDao over the alert_records table. Reads run read-only outside a transaction,
 * writes inside one.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AlertDao_Impl(
  __db: RoomDatabase,
) : AlertDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAlertRecord: EntityInsertAdapter<AlertRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfAlertRecord = object : EntityInsertAdapter<AlertRecord>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `alert_records` (`id`,`type`,`level`,`message`,`value`,`threshold`,`acknowledged`,`timestamp`,`count`,`firstSeenAt`,`resolvedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AlertRecord) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.level)
        statement.bindText(4, entity.message)
        statement.bindText(5, entity.value)
        statement.bindText(6, entity.threshold)
        val _tmp: Int = if (entity.acknowledged) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.timestamp)
        statement.bindLong(9, entity.count.toLong())
        statement.bindLong(10, entity.firstSeenAt)
        val _tmpResolvedAt: Long? = entity.resolvedAt
        if (_tmpResolvedAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpResolvedAt)
        }
      }
    }
  }

  public override suspend fun insert(record: AlertRecord): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfAlertRecord.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * Each named parameter stands once per use in the SQL, so level, type, startTime, endTime and
   * cTs are bound more than once, in placeholder order.
   */
  public override suspend fun getPaged(
    level: String?,
    type: String?,
    unread: Boolean,
    startTime: Long?,
    endTime: Long?,
    cTs: Long?,
    cId: Long?,
    limit: Int,
  ): List<AlertRecord> {
    val _sql: String = """
        |
        |        SELECT * FROM alert_records
        |        WHERE (? IS NULL OR level = ?)
        |          AND (? IS NULL OR type = ?)
        |          AND (? = 0 OR acknowledged = 0)
        |          AND (? IS NULL OR timestamp >= ?)
        |          AND (? IS NULL OR timestamp <= ?)
        |          AND (? IS NULL OR timestamp < ? OR (timestamp = ? AND id < ?))
        |        ORDER BY timestamp DESC, id DESC LIMIT ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_i in 0 until 2) {
          if (level == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, level)
          }
          _argIndex++
        }
        for (_i in 0 until 2) {
          if (type == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, type)
          }
          _argIndex++
        }
        val _tmp: Int = if (unread) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex++
        for (_i in 0 until 2) {
          if (startTime == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindLong(_argIndex, startTime)
          }
          _argIndex++
        }
        for (_i in 0 until 2) {
          if (endTime == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindLong(_argIndex, endTime)
          }
          _argIndex++
        }
        for (_i in 0 until 3) {
          if (cTs == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindLong(_argIndex, cTs)
          }
          _argIndex++
        }
        if (cId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cId)
        }
        _argIndex++
        _stmt.bindLong(_argIndex, limit.toLong())
        readAlerts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecordsSince(startTime: Long): List<AlertRecord> {
    return performSuspending(__db, true, false) { _connection ->
      queryRecordsSince(startTime, _connection)
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    queryDeleteById(id, _connection)
  }

  public override suspend fun acknowledge(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE alert_records SET acknowledged = 1 WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteOlderThan(cutoff: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    queryDeleteOlderThan(cutoff, _connection)
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM alert_records"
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Maps every row of a SELECT * on alert_records. A stored acknowledged value other than 0 reads
     * as true, and a NULL resolvedAt as null.
     */
    private fun readAlerts(_stmt: SQLiteStatement): List<AlertRecord> {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
      val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _columnIndexOfThreshold: Int = getColumnIndexOrThrow(_stmt, "threshold")
      val _columnIndexOfAcknowledged: Int = getColumnIndexOrThrow(_stmt, "acknowledged")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
      val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
      val _columnIndexOfResolvedAt: Int = getColumnIndexOrThrow(_stmt, "resolvedAt")
      val _result: MutableList<AlertRecord> = mutableListOf()
      while (_stmt.step()) {
        val _tmpResolvedAt: Long?
        if (_stmt.isNull(_columnIndexOfResolvedAt)) {
          _tmpResolvedAt = null
        } else {
          _tmpResolvedAt = _stmt.getLong(_columnIndexOfResolvedAt)
        }
        val _item: AlertRecord = AlertRecord(_stmt.getLong(_columnIndexOfId),
            _stmt.getText(_columnIndexOfType), _stmt.getText(_columnIndexOfLevel),
            _stmt.getText(_columnIndexOfMessage), _stmt.getText(_columnIndexOfValue),
            _stmt.getText(_columnIndexOfThreshold), _stmt.getLong(_columnIndexOfAcknowledged) != 0L,
            _stmt.getLong(_columnIndexOfTimestamp), _stmt.getLong(_columnIndexOfCount).toInt(),
            _stmt.getLong(_columnIndexOfFirstSeenAt), _tmpResolvedAt)
        _result.add(_item)
      }
      return _result
    }

    /** The statement of [getRecordsSince], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryRecordsSince(startTime: Long, _connection: SQLiteConnection): List<AlertRecord> {
      val _sql: String = "SELECT * FROM alert_records WHERE timestamp >= ? ORDER BY timestamp ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, startTime)
        readAlerts(_stmt)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [deleteById], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteById(id: Long, _connection: SQLiteConnection): Boolean {
      val _sql: String = "DELETE FROM alert_records WHERE id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Int {
      val _sql: String = "DELETE FROM alert_records WHERE timestamp < ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        _stmt.bindLong(1, cutoff)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }
}
