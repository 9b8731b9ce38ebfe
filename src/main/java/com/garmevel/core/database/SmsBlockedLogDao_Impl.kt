/*
 * Implements SmsBlockedLogDao over the sms_blocked_log table of the RoomDatabase it is given. Each
 * suspend method hands a block to performSuspending. Write methods pass the flags for a writable
 * connection inside a transaction, and read methods pass the flags for a read-only connection with
 * no transaction. Inside the block a statement is prepared, its arguments are bound in placeholder
 * order, it is stepped, and it is closed in finally. Rows come back through column indexes looked
 * up by name, and each row becomes one SmsBlockedLog. Several methods delegate to companion
 * functions that take a bare SQLiteConnection, so the same SQL can run on a connection the caller
 * already holds.
 */
package com.garmevel.core.database

import kotlin.reflect.KClass
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending

@Suppress("ObjectLiteralToLambda", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class SmsBlockedLogDao_Impl(
  private val __db: RoomDatabase,
) : SmsBlockedLogDao {
  /**
   * Insert adapter built once per DAO and reused by every insert. Its SQL lists the eleven columns
   * in the same order that bind fills the placeholders.
   */
  private val __insertAdapterOfSmsBlockedLog: EntityInsertAdapter<SmsBlockedLog> = object : EntityInsertAdapter<SmsBlockedLog>()
      {
    // nullif(?, 0) turns an id of 0 into NULL, so a new entity built with id 0 gets its key chosen
    // by the table rather than the caller. Any other id is inserted as given, and OR ABORT makes a
    // clash on a constraint fail the statement with an exception.
    public override fun createQuery(): String =
        "INSERT OR ABORT INTO `sms_blocked_log` (`id`,`msg_id`,`sender`,`snippet`,`body`,`rule_id`,`rule_pattern`,`rule_scope`,`rule_match`,`blocked_path`,`blocked_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    // Placeholder indexes are 1-based and must follow the column list in createQuery exactly.
    // Reordering either side silently stores values in the wrong columns.
    public override fun bind(statement: SQLiteStatement, entity: SmsBlockedLog) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.msg_id)
      statement.bindText(3, entity.sender)
      statement.bindText(4, entity.snippet)
      statement.bindText(5, entity.body)
      statement.bindLong(6, entity.rule_id)
      statement.bindText(7, entity.rule_pattern)
      statement.bindText(8, entity.rule_scope)
      statement.bindText(9, entity.rule_match)
      statement.bindText(10, entity.blocked_path)
      statement.bindLong(11, entity.blocked_at)
    }
  }

  /**
   * Update adapter that rewrites every column of the row whose id matches the entity's id.
   */
  private val __updateAdapterOfSmsBlockedLog: EntityDeleteOrUpdateAdapter<SmsBlockedLog> = object : EntityDeleteOrUpdateAdapter<SmsBlockedLog>()
      {
    public override fun createQuery(): String =
        "UPDATE OR ABORT `sms_blocked_log` SET `id` = ?,`msg_id` = ?,`sender` = ?,`snippet` = ?,`body` = ?,`rule_id` = ?,`rule_pattern` = ?,`rule_scope` = ?,`rule_match` = ?,`blocked_path` = ?,`blocked_at` = ? WHERE `id` = ?"

    public override fun bind(statement: SQLiteStatement, entity: SmsBlockedLog) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.msg_id)
      statement.bindText(3, entity.sender)
      statement.bindText(4, entity.snippet)
      statement.bindText(5, entity.body)
      statement.bindLong(6, entity.rule_id)
      statement.bindText(7, entity.rule_pattern)
      statement.bindText(8, entity.rule_scope)
      statement.bindText(9, entity.rule_match)
      statement.bindText(10, entity.blocked_path)
      statement.bindLong(11, entity.blocked_at)
      // The id is bound a second time for the WHERE clause (placeholder 12). An entity whose id
      // matches no row therefore changes nothing and raises no error.
      statement.bindLong(12, entity.id)
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row. This is the generated key
   * when record.id was 0.
   */
  public override suspend fun insert(record: SmsBlockedLog): Long = performSuspending(__db, false, true)
      { _connection ->
    queryInsert(this, record, _connection)
  }

  /**
   * The count of changed rows from queryUpdate is dropped, so callers cannot tell whether any row
   * matched.
   */
  public override suspend fun update(record: SmsBlockedLog) {
    performSuspending(__db, false, true) { _connection ->
      queryUpdate(this, record, _connection)
    }
  }

  /**
   * Keyset paging, newest first, ordered by blocked_at and then id as a tiebreak. Pass the
   * blocked_at and id of the last row already shown to get the next page. For example, with
   * cTs=1000 and cId=42 the page holds rows with blocked_at < 1000, plus rows with blocked_at =
   * 1000 and id < 42. A null cTs makes the first test true, so the first page starts from the
   * newest row.
   */
  public override suspend fun getPaged(
    cTs: Long?,
    cId: Long?,
    limit: Int,
  ): List<SmsBlockedLog> {
    val _sql: String = """
        |
        |        SELECT * FROM sms_blocked_log
        |        WHERE (? IS NULL OR blocked_at < ? OR (blocked_at = ? AND id < ?))
        |        ORDER BY blocked_at DESC, id DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // cTs fills three placeholders: the null test, the strictly-older test and the
        // equal-timestamp test. All three must receive the same value.
        var _argIndex: Int = 1
        if (cTs == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cTs)
        }
        _argIndex = 2
        if (cTs == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cTs)
        }
        _argIndex = 3
        if (cTs == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cTs)
        }
        // If cTs is given but cId is null, "id < NULL" is never true, so rows tied at exactly cTs
        // are left out and only strictly older rows come back.
        _argIndex = 4
        if (cId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cId)
        }
        _argIndex = 5
        // SQLite treats a LIMIT of 0 as an empty result and a negative LIMIT as no limit at all.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved by column name, so the mapping does not depend on the table's
        // column order. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msg_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "rule_id")
        val _columnIndexOfRulePattern: Int = getColumnIndexOrThrow(_stmt, "rule_pattern")
        val _columnIndexOfRuleScope: Int = getColumnIndexOrThrow(_stmt, "rule_scope")
        val _columnIndexOfRuleMatch: Int = getColumnIndexOrThrow(_stmt, "rule_match")
        val _columnIndexOfBlockedPath: Int = getColumnIndexOrThrow(_stmt, "blocked_path")
        val _columnIndexOfBlockedAt: Int = getColumnIndexOrThrow(_stmt, "blocked_at")
        val _result: MutableList<SmsBlockedLog> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one. When nothing
        // matches, the result is an empty list, never null.
        while (_stmt.step()) {
          val _item: SmsBlockedLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMsgId: Long
          _tmpMsgId = _stmt.getLong(_columnIndexOfMsgId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpSnippet: String
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpRuleId: Long
          _tmpRuleId = _stmt.getLong(_columnIndexOfRuleId)
          val _tmpRulePattern: String
          _tmpRulePattern = _stmt.getText(_columnIndexOfRulePattern)
          val _tmpRuleScope: String
          _tmpRuleScope = _stmt.getText(_columnIndexOfRuleScope)
          val _tmpRuleMatch: String
          _tmpRuleMatch = _stmt.getText(_columnIndexOfRuleMatch)
          val _tmpBlockedPath: String
          _tmpBlockedPath = _stmt.getText(_columnIndexOfBlockedPath)
          val _tmpBlockedAt: Long
          _tmpBlockedAt = _stmt.getLong(_columnIndexOfBlockedAt)
          _item = SmsBlockedLog(_tmpId,_tmpMsgId,_tmpSender,_tmpSnippet,_tmpBody,_tmpRuleId,_tmpRulePattern,_tmpRuleScope,_tmpRuleMatch,_tmpBlockedPath,_tmpBlockedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading a column
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest log row for the message, or null when that msg_id was never logged.
   */
  public override suspend fun findByMsgId(msgId: Long): SmsBlockedLog? {
    return performSuspending(__db, true, false) { _connection ->
      queryByMsgId(msgId, _connection)
    }
  }

  /**
   * Returns the single newest row from this sender whose blocked_at is at or after since, because
   * the bound is inclusive. Returns null when there is none. Sender must match exactly, since =
   * compares the whole text.
   */
  public override suspend fun findRecentBySender(sender: String, since: Long): SmsBlockedLog? {
    val _sql: String = """
        |
        |        SELECT * FROM sms_blocked_log
        |        WHERE sender = ? AND blocked_at >= ?
        |        ORDER BY blocked_at DESC LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sender)
        _argIndex = 2
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msg_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "rule_id")
        val _columnIndexOfRulePattern: Int = getColumnIndexOrThrow(_stmt, "rule_pattern")
        val _columnIndexOfRuleScope: Int = getColumnIndexOrThrow(_stmt, "rule_scope")
        val _columnIndexOfRuleMatch: Int = getColumnIndexOrThrow(_stmt, "rule_match")
        val _columnIndexOfBlockedPath: Int = getColumnIndexOrThrow(_stmt, "blocked_path")
        val _columnIndexOfBlockedAt: Int = getColumnIndexOrThrow(_stmt, "blocked_at")
        val _result: SmsBlockedLog?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMsgId: Long
          _tmpMsgId = _stmt.getLong(_columnIndexOfMsgId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpSnippet: String
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpRuleId: Long
          _tmpRuleId = _stmt.getLong(_columnIndexOfRuleId)
          val _tmpRulePattern: String
          _tmpRulePattern = _stmt.getText(_columnIndexOfRulePattern)
          val _tmpRuleScope: String
          _tmpRuleScope = _stmt.getText(_columnIndexOfRuleScope)
          val _tmpRuleMatch: String
          _tmpRuleMatch = _stmt.getText(_columnIndexOfRuleMatch)
          val _tmpBlockedPath: String
          _tmpBlockedPath = _stmt.getText(_columnIndexOfBlockedPath)
          val _tmpBlockedAt: Long
          _tmpBlockedAt = _stmt.getLong(_columnIndexOfBlockedAt)
          _result = SmsBlockedLog(_tmpId,_tmpMsgId,_tmpSender,_tmpSnippet,_tmpBody,_tmpRuleId,_tmpRulePattern,_tmpRuleScope,_tmpRuleMatch,_tmpBlockedPath,_tmpBlockedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns how many rows were removed: 0 when no row has that id.
   */
  public override suspend fun deleteById(id: Long): Int {
    return performSuspending(__db, false, true) { _connection ->
      queryDeleteById(id, _connection)
    }
  }

  /**
   * Removes every row of sms_blocked_log inside a write transaction.
   */
  public override suspend fun deleteAll() {
    return performSuspending(__db, false, true) { _connection ->
      queryBlockedLogs(_connection)
    }
  }

  /**
   * Row count of the whole table, read on a read-only connection.
   */
  public override suspend fun countAll(): Int {
    return performSuspending(__db, true, false) { _connection ->
      loadBlockedLogs(_connection)
    }
  }

  /**
   * Keeps only the maxRows rows with the latest blocked_at and deletes the rest. For example, 150
   * rows and maxRows=100 leaves the 100 newest rows. Rows tied on blocked_at at the cut-off may
   * fall on either side. maxRows=0 empties the table, and a negative value, read by SQLite as no
   * limit, deletes nothing.
   */
  public override suspend fun trimTo(maxRows: Int) {
    val _sql: String = """
        |
        |        DELETE FROM sms_blocked_log
        |        WHERE id NOT IN (
        |            SELECT id FROM sms_blocked_log ORDER BY blocked_at DESC LIMIT ?
        |        )
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, maxRows.toLong())
        // A single step() runs the DELETE to completion. The statement returns no rows, so nothing
        // is read back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are listed because every column maps straight to Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [insert], run on its connection (SmsBlockedLogCallable calls it too). */
    @JvmStatic
    public fun queryInsert(__dao: SmsBlockedLogDao_Impl, record: SmsBlockedLog, _connection: SQLiteConnection): Long {
      // Runs the insert adapter's statement on the given connection and returns the new row id. It
      // reaches the private adapter through the DAO instance passed in.
      val _result: Long = __dao.__insertAdapterOfSmsBlockedLog.insertAndReturnId(_connection, record)
      return _result
    }

    /** The statement of [update], run on its connection (SmsBlockedLogCallable calls it too). */
    @JvmStatic
    public fun queryUpdate(__dao: SmsBlockedLogDao_Impl, record: SmsBlockedLog, _connection: SQLiteConnection): Int {
      // handle returns the number of rows the UPDATE changed, which is 0 when no row has
      // record.id.
      return __dao.__updateAdapterOfSmsBlockedLog.handle(_connection, record)
    }

    /** The statement of [deleteById], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryDeleteById(id: Long, _connection: SQLiteConnection): Int {
      val _sql: String = "DELETE FROM sms_blocked_log WHERE id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // getTotalChangedRows reads the change count left by the statement just stepped. It must
        // be called on the same connection, and before any other write runs on it.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [findByMsgId], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun queryByMsgId(msgId: Long, _connection: SQLiteConnection): SmsBlockedLog? {
      // msg_id is not used as a key here, so several rows may share it. The ORDER BY plus LIMIT 1
      // picks the one with the latest blocked_at.
      val _sql: String = "SELECT * FROM sms_blocked_log WHERE msg_id = ? ORDER BY blocked_at DESC LIMIT 1"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, msgId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msg_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "rule_id")
        val _columnIndexOfRulePattern: Int = getColumnIndexOrThrow(_stmt, "rule_pattern")
        val _columnIndexOfRuleScope: Int = getColumnIndexOrThrow(_stmt, "rule_scope")
        val _columnIndexOfRuleMatch: Int = getColumnIndexOrThrow(_stmt, "rule_match")
        val _columnIndexOfBlockedPath: Int = getColumnIndexOrThrow(_stmt, "blocked_path")
        val _columnIndexOfBlockedAt: Int = getColumnIndexOrThrow(_stmt, "blocked_at")
        val _result: SmsBlockedLog?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMsgId: Long
          _tmpMsgId = _stmt.getLong(_columnIndexOfMsgId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpSnippet: String
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpRuleId: Long
          _tmpRuleId = _stmt.getLong(_columnIndexOfRuleId)
          val _tmpRulePattern: String
          _tmpRulePattern = _stmt.getText(_columnIndexOfRulePattern)
          val _tmpRuleScope: String
          _tmpRuleScope = _stmt.getText(_columnIndexOfRuleScope)
          val _tmpRuleMatch: String
          _tmpRuleMatch = _stmt.getText(_columnIndexOfRuleMatch)
          val _tmpBlockedPath: String
          _tmpBlockedPath = _stmt.getText(_columnIndexOfBlockedPath)
          val _tmpBlockedAt: Long
          _tmpBlockedAt = _stmt.getLong(_columnIndexOfBlockedAt)
          _result = SmsBlockedLog(_tmpId,_tmpMsgId,_tmpSender,_tmpSnippet,_tmpBody,_tmpRuleId,_tmpRulePattern,_tmpRuleScope,_tmpRuleMatch,_tmpBlockedPath,_tmpBlockedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [countAll], run on its connection (ValueMapper2 calls it too). */
    @JvmStatic
    public fun loadBlockedLogs(_connection: SQLiteConnection): Int {
      val _sql: String = "SELECT COUNT(*) FROM sms_blocked_log"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        val _result: Int
        // COUNT(*) always yields exactly one row. The 0 fallback covers only a step that returns
        // no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and toInt() keeps its low 32 bits.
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

    /** The statement of [deleteAll], run on its connection (ValueMapper2 calls it too). */
    @JvmStatic
    public fun queryBlockedLogs(_connection: SQLiteConnection): Boolean {
      // DELETE without a WHERE clause removes all rows of the table.
      val _sql: String = "DELETE FROM sms_blocked_log"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        // The Boolean returned is step()'s result, not a count of deleted rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
}
