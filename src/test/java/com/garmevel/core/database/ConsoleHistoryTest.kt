/*
 * Checks ConsoleHistoryDao on a real database. It pages one channel or all channels newest first
 * with a (created_at, id) cursor, counts rows, trims a channel to its newest rows and deletes. It
 * also checks that ConsoleHistoryRecord.clip cuts long text.
 */
package com.garmevel.core.database

import org.junit.Assert.assertEquals
import org.junit.Test

class ConsoleHistoryTest : DbTest() {

    /**
     * as_root follows the channel and ok requires a zero exit code, so a null exit code makes ok
     * false.
     */
    private fun cmd(channel: String, command: String, at: Long, exit: Int? = 0) = ConsoleHistoryRecord(
        channel = channel, command = command, as_root = channel == "shell", exit_code = exit, stdout = "out",
        stderr = "", ok = exit == 0, truncated = false, duration_ms = 12, source = "web", created_at = at)

    @Test
    fun historyPagesPerChannelAndTrimsToTheNewest() = run {
        val dao = consoleHistoryDao()
        val a = dao.insert(cmd("shell", "ls", 1_000))
        // df and AT+CSQ share 2000 in different channels, which the cursor cases rely on.
        dao.insertAll(listOf(cmd("shell", "df", 2_000, exit = null), cmd("at", "AT+CSQ", 2_000), cmd("shell", "ps", 3_000)))
        val page = dao.getPaged("shell", null, null, 10)
        assertEquals(listOf("ps", "df", "ls"), page.map { it.command })
        // A null exit_code survives the round trip through the table.
        assertEquals(cmd("shell", "df", 2_000, exit = null).copy(id = page[1].id), page[1])
        // A null channel spans both channels; the cursor continues after the "at" row.
        val all = dao.getPaged(null, null, null, 2)
        assertEquals(listOf("ps", "AT+CSQ"), all.map { it.command })
        assertEquals(listOf("df", "ls"), dao.getPaged(null, 2_000, all[1].id, 10).map { it.command })
        assertEquals(3, dao.countBy("shell"))
        assertEquals(4, dao.countBy(null))
        // Keeps the two newest shell rows and drops ls.
        dao.trimChannelTo("shell", 2)
        assertEquals(listOf("ps", "df"), dao.getPaged("shell", null, null, 10).map { it.command })
        // ls was removed by the trim, so deleting its id removes nothing.
        assertEquals(0, dao.deleteById(a))
        dao.deleteBy("at")
        assertEquals(2, dao.countBy(null))
        dao.deleteBy(null)
        assertEquals(0, dao.countBy(null))
    }

    @Test
    fun clipCutsTextPastTheLimitAndSaysSo() {
        // A single character over MAX_TEXT_CHARS is enough for the text to be cut.
        val long = "x".repeat(ConsoleHistoryRecord.MAX_TEXT_CHARS + 1)
        assertEquals("x".repeat(ConsoleHistoryRecord.MAX_TEXT_CHARS) to true, ConsoleHistoryRecord.clip(long))
        assertEquals("ls -l" to false, ConsoleHistoryRecord.clip("ls -l"))
    }
}
