package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One console command and its outcome in console_history. channel is the console ("shell" or
 * "at"), exit_code stays null when the command gave none, and truncated marks text cut by clip.
 */
@Serializable
@Entity(tableName = "console_history", indices = [Index("created_at"), Index("channel")])
data class ConsoleHistoryRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val channel: String,
    val command: String,
    val as_root: Boolean,
    val exit_code: Int?,
    val stdout: String,
    val stderr: String,
    val ok: Boolean,
    val truncated: Boolean,
    val duration_ms: Long,
    val source: String,
    val created_at: Long = System.currentTimeMillis()
) {
    companion object {
        /** Longest text kept in one column, in characters. */
        const val MAX_TEXT_CHARS = 16 * 1024

        /**
         * Returns the text cut to MAX_TEXT_CHARS and whether anything was cut.
         */
        fun clip(text: String): Pair<String, Boolean> =
            if (text.length <= MAX_TEXT_CHARS) text to false else text.take(MAX_TEXT_CHARS) to true
    }
}
