/*
 * Calls scanPaths on the owner for the given paths, directly for variant 0 and under a 5-second
 * limit for any other variant.
 */
package unnamed

import kotlinx.coroutines.withTimeoutOrNull

/**
 * variant 0 直接调用 scanPaths；其余 variant 在 5 秒超时内执行同一调用。
 */
class DelayedRescanTask(
    private val owner: GoformClient2,
    private val paths: List<String>,
    private val recursive: Boolean,
    private val variant: Int,
) {

    suspend fun run(): Any? {
        return when (variant) {
            0 -> owner.scanPaths(paths, recursive)
            else -> withTimeoutOrNull(5000L) {
                // Runs the work through a variant-0 copy, so a timeout makes run return null
                // instead of throwing.
                DelayedRescanTask(owner, paths, recursive, 0).run()
            }
        }
    }
}
