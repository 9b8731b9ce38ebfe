package unnamed

import com.garmevel.core.database.ConsoleHistoryRecord
import kotlinx.serialization.Serializable

/** The body of a console history import: records in the form the history is stored in. */
@Serializable
class ConsoleHistoryImport(val entries: List<ConsoleEntry> = emptyList())

/** One imported command; a missing channel or command leaves it to be dropped, not the whole body. */
@Serializable
class ConsoleEntry(
    val channel: String = "",
    val command: String = "",
    val as_root: Boolean = false,
    val exit_code: Int? = null,
    val stdout: String = "",
    val stderr: String = "",
    val ok: Boolean = true,
    val duration_ms: Long = 0,
    val source: String = "unknown",
    val created_at: Long = 0,
) {
    fun isValid(): Boolean = channel == "shell" || channel == "at"

    /** Command and output are clipped; a created_at of zero or below becomes [timestamp]. */
    fun toRecord(timestamp: Long): ConsoleHistoryRecord {
        val cmd = ConsoleHistoryRecord.clip(command)
        val out = ConsoleHistoryRecord.clip(stdout)
        val err = ConsoleHistoryRecord.clip(stderr)
        return ConsoleHistoryRecord(
            channel = channel,
            command = cmd.first,
            as_root = as_root,
            exit_code = exit_code,
            stdout = out.first,
            stderr = err.first,
            ok = ok,
            truncated = cmd.second || out.second || err.second,
            duration_ms = duration_ms,
            source = source,
            created_at = if (created_at > 0) created_at else timestamp,
        )
    }
}
