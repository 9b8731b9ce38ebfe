package unnamed

/**
 * Runs a database block on a connection, optionally inside a transaction.
 *
 * When [inTransaction] is set, the block runs in a transaction whose mode depends on [deferred].
 * For non-deferred transactions the invalidation tracker is synced before the transaction and
 * refreshed after it, unless an outer transaction is still active.
 */
internal class TrackedTransactionCoroutine(
    private val database: RoomDatabase,
    private val block: (Any?) -> Any?,
    private val inTransaction: Boolean,
    private val deferred: Boolean
) {
    /**
     * The scope must be a TransactionElement; otherwise the cast throws ClassCastException.
     */
    suspend operator fun invoke(scope: TransactionHost): Any? {
        if (!inTransaction) {
            // Outside a transaction the block runs directly on the scope's connection.
            return block((scope as TransactionElement).transactionDispatcher)
        }

        // Calculate the transaction mode based on the 'deferred' flag.
        val start = if (deferred) TransactionMode.DEFERRED else TransactionMode.IMMEDIATE

        if (!deferred) {
            // Immediate transaction: unless an outer transaction is active,
            // bring the invalidation tracker up to date before starting.
            if (!scope.isActiveTransaction()) {
                database.invalidationTracker.awaitInvalidation()
            }
        }

        // Run the block inside the transaction.
        val result = scope.withTransaction(start) {
            // The receiver of the transaction lambda is cast here, not the outer scope, so the
            // block gets the dispatcher of the transaction just started.
            block((this as TransactionElement).transactionDispatcher)
        }

        // Once the outermost non-deferred transaction has finished, schedule an invalidation refresh.
        if (!deferred && !scope.isActiveTransaction()) {
            val invalidationTracker = database.invalidationTracker
            // Not reached when withTransaction throws, so a failed transaction schedules no
            // refresh.
            invalidationTracker.implementation.refreshAsync(
                invalidationTracker.onRefreshScheduled,
                invalidationTracker.onRefreshCompleted
            )
        }

        return result
    }
}
