/*
 * Binds each BatteryHistoryRecord field into a single-row insert into battery_history, where an id
 * of 0 lets SQLite choose the row id and a clashing id aborts the statement.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
internal class BatteryHistoryRecordInsertAdapter : EntityInsertAdapter<BatteryHistoryRecord>() {
  // An id of 0 is stored as NULL so SQLite assigns a new row id.
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `battery_history` (`id`,`level`,`isCharging`,`temperature`,`voltage`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: BatteryHistoryRecord) {
    // The id is bound even when it is 0, because nullif in the SQL turns 0 into NULL.
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.level.toLong())
    // The flag is stored as 1 or 0, which the reads turn back into a Boolean with a non-zero test.
    val _tmp: Int = if (entity.isCharging) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    statement.bindDouble(4, entity.temperature)
    statement.bindDouble(5, entity.voltage)
    statement.bindLong(6, entity.timestamp)
  }
}
