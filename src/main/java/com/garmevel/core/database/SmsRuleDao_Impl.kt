package com.garmevel.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

class SmsRuleDao_Impl(
  __db: RoomDatabase,
) : SmsRuleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSmsRule: EntityInsertAdapter<SmsRule>

  private val __updateAdapterOfSmsRule: EntityDeleteOrUpdateAdapter<SmsRule>
  init {
    this.__db = __db
    this.__insertAdapterOfSmsRule = object : EntityInsertAdapter<SmsRule>() {
      // nullif turns an id of 0 into NULL, so a new rule built with id 0 gets a database-assigned
      // id. insertAndReturnId returns that id. OR ABORT makes an existing id fail the insert
      // rather than replace the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sms_rule` (`id`,`enabled`,`scope`,`match_type`,`pattern`,`note`,`hit_count`,`last_hit_at`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SmsRule) {
        statement.bindLong(1, entity.id)
        // enabled is stored as 1 or 0. The readers map any nonzero value back to true.
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.scope)
        statement.bindText(4, entity.match_type)
        statement.bindText(5, entity.pattern)
        statement.bindText(6, entity.note)
        statement.bindLong(7, entity.hit_count.toLong())
        statement.bindLong(8, entity.last_hit_at)
        statement.bindLong(9, entity.created_at)
      }
    }
    this.__updateAdapterOfSmsRule = object : EntityDeleteOrUpdateAdapter<SmsRule>() {
      // id is bound twice, to SET and to WHERE, with the same value, so the row key never changes.
      // An id with no row updates nothing and raises no error.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sms_rule` SET `id` = ?,`enabled` = ?,`scope` = ?,`match_type` = ?,`pattern` = ?,`note` = ?,`hit_count` = ?,`last_hit_at` = ?,`created_at` = ? WHERE `id` = ?"

      // Parameter order must match the placeholders: 1 to 9 follow the column list, and 10 is the
      // WHERE id.
      protected override fun bind(statement: SQLiteStatement, entity: SmsRule) {
        statement.bindLong(1, entity.id)
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.scope)
        statement.bindText(4, entity.match_type)
        statement.bindText(5, entity.pattern)
        statement.bindText(6, entity.note)
        statement.bindLong(7, entity.hit_count.toLong())
        statement.bindLong(8, entity.last_hit_at)
        statement.bindLong(9, entity.created_at)
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Writes run with a read-only flag of false and inside a transaction; the query methods below
   * pass the opposite pair.
   */
  public override suspend fun insert(rule: SmsRule): Long = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfSmsRule.insertAndReturnId(_connection, rule)
  }

  public override suspend fun update(rule: SmsRule): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfSmsRule.handle(_connection, rule)
  }

  public override suspend fun deleteById(id: Long): Int = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM sms_rule WHERE id = ?"
    // Returns the number of rows removed: 1 if the id existed, 0 if it did not.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM sms_rule"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Only rows with enabled = 1 are returned, newest created_at first. No match gives an empty
   * list.
   */
  public override suspend fun getEnabled(): List<SmsRule> = performSuspending(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM sms_rule WHERE enabled = 1 ORDER BY created_at DESC"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
      val _columnIndexOfMatchType: Int = getColumnIndexOrThrow(_stmt, "match_type")
      val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfHitCount: Int = getColumnIndexOrThrow(_stmt, "hit_count")
      val _columnIndexOfLastHitAt: Int = getColumnIndexOrThrow(_stmt, "last_hit_at")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _result: MutableList<SmsRule> = mutableListOf()
      while (_stmt.step()) {
        val _item: SmsRule
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpScope: String
        _tmpScope = _stmt.getText(_columnIndexOfScope)
        val _tmpMatch_type: String
        _tmpMatch_type = _stmt.getText(_columnIndexOfMatchType)
        val _tmpPattern: String
        _tmpPattern = _stmt.getText(_columnIndexOfPattern)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpHit_count: Int
        // hit_count is read as a Long and narrowed to Int, so values beyond the Int range wrap.
        _tmpHit_count = _stmt.getLong(_columnIndexOfHitCount).toInt()
        val _tmpLast_hit_at: Long
        _tmpLast_hit_at = _stmt.getLong(_columnIndexOfLastHitAt)
        val _tmpCreated_at: Long
        _tmpCreated_at = _stmt.getLong(_columnIndexOfCreatedAt)
        _item =
            SmsRule(_tmpId,_tmpEnabled,_tmpScope,_tmpMatch_type,_tmpPattern,_tmpNote,_tmpHit_count,_tmpLast_hit_at,_tmpCreated_at)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Same mapping as getEnabled, but includes disabled rules.
   */
  public override suspend fun getAll(): List<SmsRule> = performSuspending(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM sms_rule ORDER BY created_at DESC"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
      val _columnIndexOfMatchType: Int = getColumnIndexOrThrow(_stmt, "match_type")
      val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfHitCount: Int = getColumnIndexOrThrow(_stmt, "hit_count")
      val _columnIndexOfLastHitAt: Int = getColumnIndexOrThrow(_stmt, "last_hit_at")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _result: MutableList<SmsRule> = mutableListOf()
      while (_stmt.step()) {
        val _item: SmsRule
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpScope: String
        _tmpScope = _stmt.getText(_columnIndexOfScope)
        val _tmpMatch_type: String
        _tmpMatch_type = _stmt.getText(_columnIndexOfMatchType)
        val _tmpPattern: String
        _tmpPattern = _stmt.getText(_columnIndexOfPattern)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpHit_count: Int
        _tmpHit_count = _stmt.getLong(_columnIndexOfHitCount).toInt()
        val _tmpLast_hit_at: Long
        _tmpLast_hit_at = _stmt.getLong(_columnIndexOfLastHitAt)
        val _tmpCreated_at: Long
        _tmpCreated_at = _stmt.getLong(_columnIndexOfCreatedAt)
        _item =
            SmsRule(_tmpId,_tmpEnabled,_tmpScope,_tmpMatch_type,_tmpPattern,_tmpNote,_tmpHit_count,_tmpLast_hit_at,_tmpCreated_at)
        _result.add(_item)
      }
      _result
    }
  }

  public override suspend fun countAll(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM sms_rule"
    _connection.prepare(_sql).use { _stmt ->
      val _result: Int
      // COUNT(*) always yields one row, so the 0 branch is only a fallback.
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

  /**
   * The increment happens inside the UPDATE, so two bumps never overwrite each other's count. For
   * example, hit_count 5 with delta 2 becomes 7. An unknown id changes nothing.
   */
  public override suspend fun bumpHit(
    id: Long,
    delta: Int,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE sms_rule SET hit_count = hit_count + ?, last_hit_at = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, delta.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The DAO uses no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
