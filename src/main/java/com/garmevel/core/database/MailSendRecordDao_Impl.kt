/*
 * Stores and queries mail send records in the SQLite table mail_send_records through Room. Writes
 * (insert and the deletes) run through performSuspending in a write transaction, and reads run
 * read-only without one. Each method prepares its statement on the connection it is handed, binds
 * arguments in the order of the ? placeholders, and closes the statement in a finally block or
 * use. Nullable filters are bound twice, so a single `? IS NULL OR column = ?` clause both
 * switches the filter on and applies it. The companion's run functions take the connection as a
 * parameter, so other code can run the same deletes on a connection it already holds.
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

@Suppress("ktlint:standard:function-naming")
public class MailSendRecordDao_Impl(
  __db: RoomDatabase,
) : MailSendRecordDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert; it holds the INSERT text and the mapping from
   * MailSendRecord properties to its nine parameters.
   */
  private val __insertAdapterOfMailSendRecord: EntityInsertAdapter<MailSendRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfMailSendRecord = object : EntityInsertAdapter<MailSendRecord>() {
      // nullif turns an id of 0 into NULL, so a record built with id 0 gets an id chosen by SQLite
      // when id is the integer primary key; OR ABORT makes a constraint conflict fail the
      // statement instead of replacing a row.
      override fun createQuery(): String = "INSERT OR ABORT INTO `mail_send_records` (`id`,`channel`,`scene`,`subject`,`recipient`,`outcome`,`success`,`error`,`sent_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      override fun bind(statement: SQLiteStatement, entity: MailSendRecord) {
        // Parameter indexes start at 1 and follow the column list in the query text, so reordering
        // either side means changing both.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.channel)
        statement.bindText(3, entity.scene)
        statement.bindText(4, entity.subject)
        statement.bindText(5, entity.recipient)
        statement.bindText(6, entity.outcome)
        // The Boolean is stored as the integer 0 or 1, which getPaged reads back as a Long.
        val _tmp: Int = if (entity.success) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.error)
        statement.bindLong(9, entity.sent_at)
      }
    }
  }

  /**
   * Runs in a write transaction and returns the row id of the new row from insertAndReturnId.
   */
  public override suspend fun insert(record: MailSendRecord): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMailSendRecord.insertAndReturnId(_connection, record)
    _result
  }

  /**
   * Keyset pagination, newest first: pass the sent_at and id of the previous page's last row as
   * cTs and cId. For cursor (1000, 7), a row (999, any id) and a row (1000, 6) qualify, while
   * (1000, 7) and (1000, 8) do not. A null cTs turns the cursor off for the first page, and a null
   * outcome or channel means no filter on that column.
   */
  public override suspend fun getPaged(
    cTs: Long?,
    cId: Long?,
    outcome: String?,
    channel: String?,
    limit: Int,
  ): List<MailSendRecord> {
    // The id tie-break in both WHERE and ORDER BY gives a total order, so rows sharing one sent_at
    // are neither repeated nor skipped across pages.
    val _sql: String = """
        |
        |        SELECT * FROM mail_send_records
        |        WHERE (? IS NULL OR sent_at < ? OR (sent_at = ? AND id < ?))
        |          AND (? IS NULL OR outcome = ?)
        |          AND (? IS NULL OR channel = ?)
        |        ORDER BY sent_at DESC, id DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cTs fills three placeholders (the IS NULL test and both comparisons), so it is bound at
        // indexes 1, 2 and 3.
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
        _argIndex = 4
        // If cTs is set but cId is null, `id < NULL` is never true, so rows whose sent_at equals
        // cTs are left out.
        if (cId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cId)
        }
        _argIndex = 5
        if (outcome == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, outcome)
        }
        _argIndex = 6
        if (outcome == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, outcome)
        }
        _argIndex = 7
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 8
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 9
        // SQLite treats a negative LIMIT as no limit, and a limit of 0 returns an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are looked up by name after binding; getColumnIndexOrThrow throws if the SELECT
        // * result lacks a column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfScene: Int = getColumnIndexOrThrow(_stmt, "scene")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfRecipient: Int = getColumnIndexOrThrow(_stmt, "recipient")
        val _columnIndexOfOutcome: Int = getColumnIndexOrThrow(_stmt, "outcome")
        val _columnIndexOfSuccess: Int = getColumnIndexOrThrow(_stmt, "success")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sent_at")
        val _result: MutableList<MailSendRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: MailSendRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChannel: String
          _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          val _tmpScene: String
          _tmpScene = _stmt.getText(_columnIndexOfScene)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpRecipient: String
          _tmpRecipient = _stmt.getText(_columnIndexOfRecipient)
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpSuccess: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true.
          _tmp = _stmt.getLong(_columnIndexOfSuccess).toInt()
          _tmpSuccess = _tmp != 0
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          val _tmpSent_at: Long
          _tmpSent_at = _stmt.getLong(_columnIndexOfSentAt)
          // Values are passed positionally in the constructor's parameter order.
          _item = MailSendRecord(_tmpId,_tmpChannel,_tmpScene,_tmpSubject,_tmpRecipient,_tmpOutcome,_tmpSuccess,_tmpError,_tmpSent_at)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countAll(channel: String?): Int {
    // A null channel makes the WHERE clause true for every row, so every record is counted.
    val _sql: String = "SELECT COUNT(*) FROM mail_send_records WHERE (? IS NULL OR channel = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 2
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        val _result: Int
        // COUNT(*) returns one row even on an empty table, so the 0 fallback applies only if step
        // yields no row.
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

  public override suspend fun countSent(channel: String?): Int {
    // The literal 'sent' is compared exactly; countFailed and countSkipped differ only in this
    // literal.
    val _sql: String = "SELECT COUNT(*) FROM mail_send_records WHERE outcome = 'sent' AND (? IS NULL OR channel = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 2
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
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

  public override suspend fun countFailed(channel: String?): Int {
    // Same as countSent, with outcome 'failed'.
    val _sql: String = "SELECT COUNT(*) FROM mail_send_records WHERE outcome = 'failed' AND (? IS NULL OR channel = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 2
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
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

  public override suspend fun countSkipped(channel: String?): Int {
    // Same as countSent, with outcome 'skipped'.
    val _sql: String = "SELECT COUNT(*) FROM mail_send_records WHERE outcome = 'skipped' AND (? IS NULL OR channel = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 2
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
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

  public override suspend fun lastSentAt(channel: String?): Long? {
    // MAX over zero matching rows still returns one row holding NULL; the isNull check turns that
    // into a null result, e.g. when no record for the channel was sent.
    val _sql: String = "SELECT MAX(sent_at) FROM mail_send_records WHERE outcome = 'sent' AND (? IS NULL OR channel = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        _argIndex = 2
        if (channel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, channel)
        }
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Returns the number of rows deleted, via runDeleteById; this is 0 when no row has this id.
   */
  public override suspend fun deleteById(id: Long): Int {
    return performSuspending(__db, false, true) { _connection ->
      runDeleteById(id, _connection)
    }
  }

  /**
   * The Boolean from runDeleteAll is dropped because this method returns Unit.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    runDeleteAll(_connection)
  }

  /**
   * Deletes every record of the channel in a write transaction; unlike deleteById, it reports no
   * count.
   */
  public override suspend fun deleteByChannel(channel: String) {
    val _sql: String = "DELETE FROM mail_send_records WHERE channel = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channel)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the maxRows records with the largest sent_at and deletes the rest. With 5 rows and
   * maxRows 3, the 2 oldest go; with maxRows 0 the subquery is empty and all rows go; a negative
   * maxRows means no limit, so nothing is deleted. The subquery orders by sent_at only, so when
   * rows share the sent_at at the cut, the query does not fix which of them survive.
   */
  public override suspend fun trimTo(maxRows: Int) {
    val _sql: String = """
        |
        |        DELETE FROM mail_send_records
        |        WHERE id NOT IN (
        |            SELECT id FROM mail_send_records ORDER BY sent_at DESC LIMIT ?
        |        )
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, maxRows.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strict, so a record whose sent_at equals cutoff is kept.
   */
  public override suspend fun deleteOlderThan(cutoff: Long) {
    return performSuspending(__db, false, true) { _connection ->
      runDeleteOlderThan(cutoff, _connection)
    }
  }

  public companion object {
    /**
     * Empty because every column binds directly as text or integer, with no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The statement of [deleteAll], run on its connection (LambdaDispatcher kind 22 calls it too). */
    @JvmStatic
    public fun runDeleteAll(_connection: SQLiteConnection): Boolean {
      val _sql: String = "DELETE FROM mail_send_records"
      // use closes the statement even if step throws; a DELETE yields no result row, so step
      // returns false.
      return _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }

    /** The statement of [deleteById], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun runDeleteById(id: Long, _connection: SQLiteConnection): Int {
      val _sql: String = "DELETE FROM mail_send_records WHERE id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // Counts the rows changed by the DELETE just run, so it is read right after step, before
        // any other statement on this connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }

    /** The statement of [deleteOlderThan], run on its connection (RetentionFilter calls it too). */
    @JvmStatic
    public fun runDeleteOlderThan(cutoff: Long, _connection: SQLiteConnection): Boolean {
      val _sql: String = "DELETE FROM mail_send_records WHERE sent_at < ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      return try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        // Returns step's Boolean, which is false for a DELETE because it yields no result row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
}
