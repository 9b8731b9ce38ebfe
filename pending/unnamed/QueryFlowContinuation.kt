package unnamed

import android.database.SQLException

class QueryFlowContinuation(
    private val kind: Int,
    private val owner: StepExecutor,
) {
    suspend operator fun invoke(p1: Any?): Any? {
        return when (this.kind) {
            0 -> StepExecutor.querySet(owner, p1 as TransactionBlockScope)
            else -> runQuery(p1 as TransactionalConnection)
        }
    }

    // Outside of a running transaction, the query runs in an IMMEDIATE transaction; SQL errors yield an empty set.
    private suspend fun runQuery(scope: TransactionalConnection): Set<*> =
        if (scope.isInTransaction()) {
            emptySet<Any?>()
        } else {
            try {
                scope.runInTransaction(TransactionType.IMMEDIATE, QueryFlowContinuation(kind = 0, owner = owner)::invoke) as Set<*>
            } catch (e: SQLException) {
                emptySet<Any?>()
            }
        }
}
