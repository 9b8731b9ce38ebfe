/*
 * Checks that opening the database compares each table with the expected schema. A freshly created
 * file passes, and a file with one index dropped fails with an error that names the table.
 */
package com.garmevel.core.database

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SchemaCheckTest : DbTest() {

    /**
     * Reopens the database file without room_master_table, so Room checks every table against
     * AppDatabase_Impl's expected schema on open, after running [change] on the file.
     */
    private fun reopenWithoutIdentity(change: (SQLiteDatabase) -> Unit = {}): AppDatabase {
        // The query makes the file and its tables exist before the database is closed and edited.
        runBlocking { db.smsDao().getCount() }
        db.close()
        val path = RuntimeEnvironment.getApplication().getDatabasePath(NAME).path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE room_master_table")
            change(it)
        }
        db = open()
        return db
    }

    @Test
    fun createdSchemaPassesTheCheckOnOpen() {
        val reopened = reopenWithoutIdentity()
        assertEquals(0, runBlocking { reopened.speedTestDao().getCount() })
    }

    @Test
    fun aTableThatDiffersFailsTheCheckOnOpen() {
        // Dropping this index alone is enough for console_history to differ from the expected
        // schema.
        val reopened = reopenWithoutIdentity { it.execSQL("DROP INDEX index_console_history_channel") }
        try {
            runBlocking { reopened.consoleHistoryDao().countBy(null) }
            fail("schema check passed")
        } catch (e: IllegalStateException) {
            assertTrue(e.message, e.message!!.contains("console_history(com.garmevel.core.database.ConsoleHistoryRecord)"))
        }
    }
}
