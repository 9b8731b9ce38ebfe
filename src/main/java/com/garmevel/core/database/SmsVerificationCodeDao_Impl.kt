/*
 * Stores and reads SMS verification code rows through Room. Every write uses performSuspending
 * with a writable connection inside a transaction, and every read uses a read-only connection with
 * no transaction. Each query method prepares a statement on the connection Room lends it, binds
 * its arguments and steps through the result, then closes the statement in finally. The two list
 * reads, getAll and getRecent, share readCodes for turning rows into entities, so the SQL and the
 * mapping must agree on column names.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements SmsVerificationCodeDao over the sms_verification_codes table, the name that
 * AppDatabase_Impl creates.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SmsVerificationCodeDao_Impl(
  __db: RoomDatabase,
) : SmsVerificationCodeDao {
  /**
   * The database that every method borrows its connections from.
   */
  private val __db: RoomDatabase

  /**
   * The single insert adapter used by both insert and insertAll.
   */
  private val __insertAdapterOfSmsVerificationCode: EntityInsertAdapter<SmsVerificationCode>
  init {
    this.__db = __db
    this.__insertAdapterOfSmsVerificationCode = object :
        EntityInsertAdapter<SmsVerificationCode>() {
      // OR REPLACE deletes any row that conflicts on a unique constraint and writes the new one,
      // so re-inserting a record overwrites the old row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sms_verification_codes` (`msg_id`,`code`,`source`,`snippet`,`timestamp`,`keyword`,`created_at`,`body`) VALUES (?,?,?,?,?,?,?,?)"

      // Positions 1 to 8 must follow the column order in createQuery, because each value is bound
      // by index and not by name.
      protected override fun bind(statement: SQLiteStatement, entity: SmsVerificationCode) {
        statement.bindLong(1, entity.msg_id)
        statement.bindText(2, entity.code)
        statement.bindText(3, entity.source)
        statement.bindText(4, entity.snippet)
        statement.bindLong(5, entity.timestamp)
        statement.bindText(6, entity.keyword)
        statement.bindLong(7, entity.created_at)
        statement.bindText(8, entity.body)
      }
    }
  }

  /**
   * The flags mean writable and in a transaction. The returned value is the rowid of the row just
   * written.
   */
  public override suspend fun insert(record: SmsVerificationCode): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfSmsVerificationCode.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * The whole list is written in one transaction, so a failure part way through rolls back the
   * earlier rows. The ids come back in the same order as records, and an empty list gives an empty
   * list.
   */
  public override suspend fun insertAll(records: List<SmsVerificationCode>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> =
        __insertAdapterOfSmsVerificationCode.insertAndReturnIdsList(_connection, records)
    _result
  }

  public override suspend fun getAll(): List<SmsVerificationCode> {
    // Newest rows come first. Rows with equal timestamps have no fixed order.
    val _sql: String = "SELECT * FROM sms_verification_codes ORDER BY timestamp DESC"
    // The flags mean read-only and no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readCodes(_stmt)
      } finally {
        // Closing in finally releases the statement even when mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecent(limit: Int): List<SmsVerificationCode> {
    val _sql: String = "SELECT * FROM sms_verification_codes ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite treats a negative LIMIT as no limit, so getRecent(-1) returns every row, while
        // getRecent(0) returns none.
        _stmt.bindLong(1, limit.toLong())
        readCodes(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun exists(msgId: Long): Boolean {
    // EXISTS yields exactly one row holding 0 or 1, so the else branch below only guards against
    // an empty step.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM sms_verification_codes WHERE msg_id = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, msgId)
        val _result: Boolean
        if (_stmt.step()) {
          // For example, a stored 1 gives true and 0 gives false.
          _result = _stmt.getLong(0).toInt() != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns nothing, so a msgId that matches no row is a silent no-op.
   */
  public override suspend fun deleteByMsgId(msgId: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM sms_verification_codes WHERE msg_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, msgId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only body changes and every other column keeps its value. An unknown msgId updates nothing and
   * this is not reported.
   */
  public override suspend fun updateBody(msgId: Long, body: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sms_verification_codes SET body = ? WHERE msg_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, body)
      _stmt.bindLong(2, msgId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * COUNT(*) always yields one row. The count is read as a Long and narrowed with toInt.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sms_verification_codes"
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
   * The comparison is strict: with a cutoff of 1000, a row at 999 is removed and a row at 1000 is
   * kept.
   */
  public override suspend fun deleteOlderThan(cutoff: Long): Int = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM sms_verification_codes WHERE timestamp < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, cutoff)
      _stmt.step()
      // Reads SQLite's changed-row count for the last statement on this connection. It must run
      // right after step and on the same connection to report this DELETE.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps every row of a SELECT * on sms_verification_codes.
   */
  private fun readCodes(_stmt: SQLiteStatement): List<SmsVerificationCode> {
    // Each index is looked up once by name before the loop. A missing column throws before any row
    // is read.
    val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msg_id")
    val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
    val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
    val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
    val _result: MutableList<SmsVerificationCode> = mutableListOf()
    // Each step advances one row, and false ends the result, so an empty table gives an empty
    // list.
    while (_stmt.step()) {
      // The arguments must follow the constructor's parameter order, which differs from the lookup
      // order only if the entity changes.
      val _item: SmsVerificationCode = SmsVerificationCode(_stmt.getLong(_columnIndexOfMsgId),
          _stmt.getText(_columnIndexOfCode), _stmt.getText(_columnIndexOfSource),
          _stmt.getText(_columnIndexOfSnippet), _stmt.getLong(_columnIndexOfTimestamp),
          _stmt.getText(_columnIndexOfKeyword), _stmt.getLong(_columnIndexOfCreatedAt),
          _stmt.getText(_columnIndexOfBody))
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    /**
     * Empty because every column maps directly to a Long or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
