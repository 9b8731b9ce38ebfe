package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The shell-command block that a coroutine runs: kind 1 runs [command] and gives its trimmed output, null when it failed. */
class ShellCommandLambda(
    private val kind: Int,
    private val timeoutMs: Long,
    private val continuation: Continuation<*>?,
    private val command: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        1 -> runShellCommand(command, timeoutMs).takeIf { it.exitCode == 0 }?.output?.trim()
        else -> throw IllegalArgumentException("shell command kind $kind")
    }
}
