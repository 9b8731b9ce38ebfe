/*
 * Suspending wrappers that run shell commands on the IO dispatcher.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readSelinuxMode(): String {
    val result = withContext(Dispatchers.IO) { runShellCommand("getenforce 2>/dev/null", 30000L) }
    // Blank output, for example when stderr is discarded on failure, becomes "Unknown".
    return result.output.trim().ifEmpty { "Unknown" }
}

suspend fun clearStopFlag() {
    try {
        withContext(Dispatchers.IO) { runShellCommand("rm -f /data/local/tmp/ufi_core_stopped", 5000L) }
    } catch (e: Exception) {
        // Failure to remove the flag file is ignored.
    }
}
