package unnamed

import com.garmevel.core.database.SignalDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.Instant
import java.util.Date

/**
 * Coroutine body that either loads the lightweight signals recorded since a given time,
 * or waits for a delay and then fires every scheduled task that is due (that kind, 1, now stands
 * in TaskSchedulerTick.kt).
 */
class TaskSchedulerJob private constructor(
    private val kind: Int,
    private val millis: Long,
    private val target: Any,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Kind 0 loads signals: millis is the lower time bound passed to the DAO.
     */
    constructor(repository: SignalRepository, since: Long) : this(0, since, repository)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                val dao: SignalDao = (target as SignalRepository).manager.databaseHolder.database.signalDao()
                return dao.getLightweightSince(millis)
            }
        }
        return null
    }
}
