/*
 * Implements SmsDao over the sms_records table. Each method runs its statement through
 * performSuspending, writes in a transaction and reads on a read-only connection. Every statement
 * is prepared, bound, stepped and closed in finally. Query methods map each row to an SmsRecord
 * through column indexes looked up by name, and return records newest first by timestamp. The
 * age-based delete lives in a companion function that takes a bare SQLiteConnection, so it can
 * also run on a connection the caller already holds.
 */
package com.garmevel.core.database

import kotlin.reflect.KClass
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending

@Suppress("ObjectLiteralToLambda", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class SmsDao_Impl(
  private val __db: RoomDatabase,
) : SmsDao {
  private val __insertAdapterOfSmsRecord: EntityInsertAdapter<SmsRecord> = object : EntityInsertAdapter<SmsRecord>() {
    // An id of 0 is bound through nullif as NULL, so new records get a key chosen by the table. A
    // non-zero id is kept, and a constraint clash aborts with an exception.
    public override fun createQuery(): String =
        "INSERT OR ABORT INTO `sms_records` (`id`,`direction`,`phoneNumber`,`content`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)"

    public override fun bind(statement: SQLiteStatement, entity: SmsRecord) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.direction)
      statement.bindText(3, entity.phoneNumber)
      statement.bindText(4, entity.content)
      statement.bindLong(5, entity.timestamp)
    }
  }

  /**
   * Returns the row id of the inserted record, which is the generated key when record.id was 0.
   */
  public override suspend fun insert(record: SmsRecord): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfSmsRecord.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * phoneNumber must match the stored text exactly. Results are newest first, capped at limit, and
   * come back as an empty list when nothing matches.
   */
  public override suspend fun getMessagesByPhone(phone: String, limit: Int): List<SmsRecord> {
    val _sql: String = "SELECT * FROM sms_records WHERE phoneNumber = ? ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, phone)
        _argIndex = 2
        // limit is widened to Long for binding. A negative value means no limit to SQLite, and 0
        // returns nothing.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SmsRecord> = mutableListOf()
        // One SmsRecord is built per row, in timestamp-descending order.
        while (_stmt.step()) {
          val _item: SmsRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDirection: String
          _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SmsRecord(_tmpId,_tmpDirection,_tmpPhoneNumber,_tmpContent,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getMessagesByPhone but over all numbers. The newest limit records are returned
   * first.
   */
  public override suspend fun getRecentMessages(limit: Int): List<SmsRecord> {
    val _sql: String = "SELECT * FROM sms_records ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SmsRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDirection: String
          _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SmsRecord(_tmpId,_tmpDirection,_tmpPhoneNumber,_tmpContent,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in the table. COUNT(*) always returns a single row, so the 0 branch is a
   * fallback only.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sms_records"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The Long count is narrowed with toInt(), which keeps its low 32 bits.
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

  /**
   * Returns how many records were deleted. The work runs inside a write transaction.
   */
  public override suspend fun deleteOlderThan(cutoff: Long): Int {
    return performSuspending(__db, false, true) { _connection ->
      queryDeleteOlderThan(cutoff, _connection)
    }
  }

  public companion object {
    /**
     * No converters are needed because each SmsRecord field is stored as Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Int {
      // The comparison is strict, so a record whose timestamp equals cutoff is kept. For example,
      // cutoff=5000 deletes a record at 4999 and keeps one at 5000.
      val _sql: String = "DELETE FROM sms_records WHERE timestamp < ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
        // Reads the change count of the DELETE just stepped on this same connection, which is 0
        // when no record is older than cutoff.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }
}
