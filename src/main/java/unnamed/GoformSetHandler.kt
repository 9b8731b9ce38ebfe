/*
 * Sends one goform set request under a 20-second overall budget, running GoformPostTask inside
 * withTimeout and turning a timeout into a logged GoformError rather than an exception.
 */
package unnamed

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class GoformSetHandler(
    private val retryEnabled: Boolean,
    private val secure: Boolean,
) {
    suspend fun budgetedSend(params: Map<String, Any?>, ableChecker: GoformClient): GoformResponse {
        // The start time goes to the task, while withTimeout enforces the budget.
        val start = System.currentTimeMillis()
        return try {
            withTimeout(
                20000L,
            ) { GoformPostTask(params, secure, retryEnabled, start, ableChecker).execute() }
        } catch (e: TimeoutCancellationException) {
            // Only the timeout is caught here; any other exception from execute() propagates to
            // the caller.
            AppLog.warn(
                "GoformClient",
                "[goform_set] overall budget (20s) exceeded, goformId=" + params["goformId"],
            )
            GoformError("overall timeout 20s")
        }
    }
}
