/*
 * Stores and reads console command results in the console_history table through Room's SQLite
 * driver API. The constructor builds one insert adapter that both insert methods reuse to bind a
 * record's twelve columns. Every other method prepares its SQL per call, binds arguments by
 * position, steps, and closes the statement in a finally block. Reads run through
 * performSuspending as read-only without a transaction, while writes run writable inside a
 * transaction. A null channel argument means all channels, and paging and trimming share the
 * newest-first order of created_at then id.
 */
package com.garmevel.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class ConsoleHistoryDao_Impl(
    __db: RoomDatabase,
) : ConsoleHistoryDao {
    private val __db: RoomDatabase

    /**
     * Built once in init and shared by insert and insertAll, so the INSERT text and bind logic are
     * defined in one place.
     */
    private val __insertAdapterOfConsoleHistoryRecord: EntityInsertAdapter<ConsoleHistoryRecord>

    init {
        this.__db = __db
        this.__insertAdapterOfConsoleHistoryRecord =
            object : EntityInsertAdapter<ConsoleHistoryRecord>() {
                // nullif(?, 0) turns an id of 0 into NULL so the key can be generated, while any
                // other id is stored as given; OR ABORT makes a constraint conflict, such as a
                // duplicate id, fail the statement with an exception.
                protected override fun createQuery(): String =
                    "INSERT OR ABORT INTO `console_history` (`id`,`channel`,`command`,`as_root`,`exit_code`,`stdout`,`stderr`,`ok`,`truncated`,`duration_ms`,`source`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: ConsoleHistoryRecord,
                ) {
                    // Bind positions follow the column list order in createQuery, so adding or
                    // reordering a column means changing both together.
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.channel)
                    statement.bindText(3, entity.command)
                    // Booleans are stored as 1 or 0, and getPaged reads them back as true for any
                    // nonzero value.
                    val _tmp: Int = if (entity.as_root) 1 else 0
                    statement.bindLong(4, _tmp.toLong())
                    // A missing exit code is stored as SQL NULL rather than 0, so a real exit code
                    // of 0 stays distinguishable.
                    val _tmpExit_code: Int? = entity.exit_code
                    if (_tmpExit_code == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindLong(5, _tmpExit_code.toLong())
                    }
                    statement.bindText(6, entity.stdout)
                    statement.bindText(7, entity.stderr)
                    val _tmp_1: Int = if (entity.ok) 1 else 0
                    statement.bindLong(8, _tmp_1.toLong())
                    val _tmp_2: Int = if (entity.truncated) 1 else 0
                    statement.bindLong(9, _tmp_2.toLong())
                    statement.bindLong(10, entity.duration_ms)
                    statement.bindText(11, entity.source)
                    statement.bindLong(12, entity.created_at)
                }
            }
    }

    /**
     * Returns the rowid that insertAndReturnId gets for the new row, and runs in a write
     * transaction.
     */
    public override suspend fun insert(record: ConsoleHistoryRecord): Long =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfConsoleHistoryRecord.insertAndReturnId(_connection, record)
        }

    /**
     * Inserts the whole list in one transaction; if any record fails, the exception ends the call.
     */
    public override suspend fun insertAll(records: List<ConsoleHistoryRecord>): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfConsoleHistoryRecord.insert(_connection, records)
        }

    /**
     * Keyset paging, newest first: pass created_at and id of the last row already shown to get the
     * rows after it. For example, a page that ended at created_at 1000, id 42 continues with rows
     * older than 1000, or at 1000 with id below 42. With cTs null the cursor filter is off and the
     * first page is returned.
     */
    public override suspend fun getPaged(
        channel: String?,
        cTs: Long?,
        cId: Long?,
        limit: Int,
    ): List<ConsoleHistoryRecord> =
        performSuspending(__db, true, false) { _connection ->
            val _sql: String =
                """
                SELECT * FROM console_history
                WHERE (? IS NULL OR channel = ?)
                  AND (? IS NULL OR created_at < ? OR (created_at = ? AND id < ?))
                ORDER BY created_at DESC, id DESC
                LIMIT ?
                """.trimIndent()
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Each nullable argument is bound once for its IS NULL test and once for each
                // comparison: positions 1–2 take channel, 3–5 take cTs, 6 takes cId and 7 takes
                // limit.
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
                _argIndex = 3
                if (cTs == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, cTs)
                }
                _argIndex = 4
                if (cTs == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, cTs)
                }
                _argIndex = 5
                if (cTs == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, cTs)
                }
                _argIndex = 6
                if (cId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, cId)
                }
                _argIndex = 7
                // SQLite treats a negative LIMIT as no upper bound.
                _stmt.bindLong(_argIndex, limit.toLong())
                // SELECT * gives no fixed column order, so each index is looked up by name, and a
                // missing column throws before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
                val _columnIndexOfCommand: Int = getColumnIndexOrThrow(_stmt, "command")
                val _columnIndexOfAsRoot: Int = getColumnIndexOrThrow(_stmt, "as_root")
                val _columnIndexOfExitCode: Int = getColumnIndexOrThrow(_stmt, "exit_code")
                val _columnIndexOfStdout: Int = getColumnIndexOrThrow(_stmt, "stdout")
                val _columnIndexOfStderr: Int = getColumnIndexOrThrow(_stmt, "stderr")
                val _columnIndexOfOk: Int = getColumnIndexOrThrow(_stmt, "ok")
                val _columnIndexOfTruncated: Int = getColumnIndexOrThrow(_stmt, "truncated")
                val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _result: MutableList<ConsoleHistoryRecord> = mutableListOf()
                // Each step yields the next row in ORDER BY order; with no matching rows the
                // returned list is empty.
                while (_stmt.step()) {
                    val _item: ConsoleHistoryRecord
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpChannel: String
                    _tmpChannel = _stmt.getText(_columnIndexOfChannel)
                    val _tmpCommand: String
                    _tmpCommand = _stmt.getText(_columnIndexOfCommand)
                    val _tmpAs_root: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfAsRoot).toInt()
                    _tmpAs_root = _tmp != 0
                    val _tmpExit_code: Int?
                    if (_stmt.isNull(_columnIndexOfExitCode)) {
                        _tmpExit_code = null
                    } else {
                        _tmpExit_code = _stmt.getLong(_columnIndexOfExitCode).toInt()
                    }
                    val _tmpStdout: String
                    _tmpStdout = _stmt.getText(_columnIndexOfStdout)
                    val _tmpStderr: String
                    _tmpStderr = _stmt.getText(_columnIndexOfStderr)
                    val _tmpOk: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfOk).toInt()
                    _tmpOk = _tmp_1 != 0
                    val _tmpTruncated: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfTruncated).toInt()
                    _tmpTruncated = _tmp_2 != 0
                    val _tmpDuration_ms: Long
                    _tmpDuration_ms = _stmt.getLong(_columnIndexOfDurationMs)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpCreated_at: Long
                    _tmpCreated_at = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item =
                        ConsoleHistoryRecord(_tmpId,_tmpChannel,_tmpCommand,_tmpAs_root,_tmpExit_code,_tmpStdout,_tmpStderr,_tmpOk,_tmpTruncated,_tmpDuration_ms,_tmpSource,_tmpCreated_at,)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }

    /**
     * Returns the row count for one channel, or for the whole table when channel is null.
     */
    public override suspend fun countBy(channel: String?): Int =
        performSuspending(__db, true, false) { _connection ->
            val _sql: String =
                "SELECT COUNT(*) FROM console_history WHERE (? IS NULL OR channel = ?)"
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
                // COUNT(*) always yields one row, so the 0 branch only guards against a step that
                // returns no row.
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

    /**
     * The result comes from getTotalChangedRows after the DELETE, so it is 1 when the id existed
     * and 0 otherwise.
     */
    public override suspend fun deleteById(id: Long): Int =
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = "DELETE FROM console_history WHERE id = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

    /**
     * With a null channel both placeholders are NULL, the WHERE clause is true for every row, and
     * the whole table is cleared.
     */
    public override suspend fun deleteBy(channel: String?): Unit =
        performSuspending(__db, false, true) { _connection ->
            val _sql: String =
                "DELETE FROM console_history WHERE (? IS NULL OR channel = ?)"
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
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

    /**
     * Keeps only the newest maxRows rows of one channel, using the same order as getPaged. For
     * example, a channel with 120 rows and maxRows 100 loses its 20 oldest rows, and maxRows 0
     * empties the channel. Rows in other channels are not touched because of the outer channel
     * test.
     */
    public override suspend fun trimChannelTo(channel: String, maxRows: Int): Unit =
        performSuspending(__db, false, true) { _connection ->
            val _sql: String =
                """
                DELETE FROM console_history
                WHERE channel = ? AND id NOT IN (
                    SELECT id FROM console_history WHERE channel = ?
                    ORDER BY created_at DESC, id DESC LIMIT ?
                )
                """.trimIndent()
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The channel is bound twice: position 1 restricts the delete and position 2
                // restricts the subquery that picks the rows to keep.
                _stmt.bindText(_argIndex, channel)
                _argIndex = 2
                _stmt.bindText(_argIndex, channel)
                _argIndex = 3
                _stmt.bindLong(_argIndex, maxRows.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

    /**
     * Returns an empty list because every column maps to a Long, Int, Boolean or String binding
     * written out above, with no type converter.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<out Any>> = emptyList()
    }
}
