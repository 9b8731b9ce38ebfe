/*
 * Saves and looks up per-message read flags in sms_read_state. Both inserts go through one adapter
 * whose statement replaces any row with the same msg_id. getReadStates builds its SQL on each call
 * because the IN list needs one placeholder per id.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements SmsReadStateDao over the sms_read_state table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SmsReadStateDao_Impl(
  __db: RoomDatabase,
) : SmsReadStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSmsReadState: EntityInsertAdapter<SmsReadState>
  init {
    this.__db = __db
    this.__insertAdapterOfSmsReadState = object : EntityInsertAdapter<SmsReadState>() {
      // REPLACE: a second state for the same msg_id overwrites the first.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sms_read_state` (`msg_id`,`read`,`first_seen`,`phone`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SmsReadState) {
        statement.bindLong(1, entity.msg_id)
        // read is stored as 1 or 0, and any nonzero value reads back as true.
        val _tmp: Int = if (entity.read) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindLong(3, entity.first_seen)
        statement.bindText(4, entity.phone)
      }
    }
  }

  /**
   * When msg_id already exists, the old row is removed and the new one inserted, so first_seen and
   * phone are overwritten too.
   */
  public override suspend fun insert(state: SmsReadState): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSmsReadState.insert(_connection, state)
  }

  /**
   * All states are written in one transaction. An error on any of them leaves none committed.
   */
  public override suspend fun insertAll(states: List<SmsReadState>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSmsReadState.insert(_connection, states)
  }

  /**
   * The IN list gets one placeholder per id, each bound in list order.
   */
  public override suspend fun getReadStates(ids: List<Long>): List<SmsReadState> {
    // With an empty ids list, no placeholders are appended and SQLite evaluates IN () as false, so
    // the result is empty. A duplicated id still matches its row only once.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM sms_read_state WHERE msg_id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // Column positions are found by name after binding and before the first step. A missing
        // column throws.
        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msg_id")
        val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
        val _columnIndexOfFirstSeen: Int = getColumnIndexOrThrow(_stmt, "first_seen")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<SmsReadState> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: SmsReadState = SmsReadState(_stmt.getLong(_columnIndexOfMsgId),
              _stmt.getLong(_columnIndexOfRead) != 0L, _stmt.getLong(_columnIndexOfFirstSeen),
              _stmt.getText(_columnIndexOfPhone))
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
