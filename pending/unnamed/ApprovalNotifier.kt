/*
 * Collects small suspend helpers that connect callers to a backend service, socket sessions,
 * fetchers and a table-invalidation layer. Most of them just delegate. A few add timing or
 * locking: a wake-locked task waits 300 ms before it runs, a socket receive is limited to 5
 * seconds, and trigger syncing turns observer counts into per-table add or remove changes. Table
 * state is shared through tableStates, where lock guards the counts and flags while syncLock
 * serializes whole sync passes.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.os.PowerManager

import com.garmevel.SettingsActivity
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import com.garmevel.service.BackendService
import com.garmevel.service.BootReceiver

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

suspend fun runWithWakeLock(task: StartupTask, service: BackendService, wakeLock: PowerManager.WakeLock) {
    try {
        delay(300L)
        task.invoke()
    } finally {
        // Release happens in finally, so a task that throws or is cancelled during the delay still
        // releases the wake lock.
        BackendService.releaseWakeLock(service, wakeLock)
    }
}

suspend fun handleList(handler: ListHandler, items: List<*>, options: HandleOptions): Any? =
    handler.handle(items, options)

suspend fun runInContext(context: CoroutineContext, input: TaskInput, listener: TaskListener): Any? =
    @Suppress("UNCHECKED_CAST")
    withContext(context, BackgroundTask(input, listener, null, 13) as suspend CoroutineScope.() -> Any?)

suspend fun receiveAndHandle(holder: StateHolder, session: SocketSession): Any? {
    val frame = session.receive()
    return StateHolder.handleFrame(holder, frame)
}

suspend fun receiveWithTimeout(holder: StateHolder, session: SocketSession): Payload? =
    runCatching {
        // Any failure, including the 5000 ms timeout or a result that is not a Payload, becomes
        // null through runCatching.
        withTimeout(5000L) { receiveAndHandle(holder, session) } as Payload?
    }.getOrNull()

suspend fun fetchWrapped(fetcher: Fetcher, request: FetchRequest): Any? =
    FetchOutcome.of(Fetcher.fetch(fetcher, request))

suspend fun notifyTablesChanged(tables: Array<String>, notifier: InvalidationNotifier) {
    val tableSet = setOf(*tables)
    notifier.changedTables.emit(tableSet)
    val registry = notifier.observerRegistry
    // Entries are copied under the registry lock, so the loop works on a snapshot instead of the
    // live map.
    val entries = registry.lock.withLock {
        registry.entries.values.toList()
    }
    for (entry in entries) {
        entry.observer
    }
}

suspend fun loadInto(holder: ValueHolder, loader: ValueLoader) {
    holder.value = loader.load()
}

suspend fun CoroutineScope.completeFrom(target: CompletableResult, block: suspend (CoroutineScope) -> Any?) {
    val scope = this
    // Exceptions thrown by block go to target.fail instead of escaping this function.
    val outcome = runCatching { block(scope) }
    val error = outcome.exceptionOrNull()
    if (error == null) {
        target.complete(outcome.getOrNull())
    } else {
        target.fail(error)
    }
}

suspend fun syncTableTriggers(invalidator: TableInvalidator, connection: DbConnection) {
    // Inside a transaction this returns early and leaves pendingSync set, so a later call outside
    // a transaction can still apply it.
    if (connection.isInTransaction()) {
        return
    }
    val states = invalidator.tableStates
    val syncLock = states.syncLock
    syncLock.lock()
    try {
        states.syncing = true
        val changes: Array<TableChange>? = states.lock.withLock {
            if (states.pendingSync) {
                // The flag is cleared under the same lock that reads the counts, so each pending
                // request is consumed by one pass only.
                states.pendingSync = false
                val count = states.observerCounts.size
                var changed = false
                // A table is observed while its observer count is above zero
                val result = Array(count) { index ->
                    val observed = states.observerCounts[index] > 0L
                    // With counts [2, 0] and flags [false, true], the result is [ADD, REMOVE] and
                    // the flags become [true, false]. With counts [3, 0] and flags [true, false],
                    // every entry is NO_OP, so null is returned and no transaction runs.
                    if (observed != states.observedFlags[index]) {
                        states.observedFlags[index] = observed
                        changed = true
                        if (observed) TableChange.ADD else TableChange.REMOVE
                    } else {
                        TableChange.NO_OP
                    }
                }
                if (changed) result else null
            } else {
                null
            }
        }
        try {
            if (changes != null && changes.isNotEmpty()) {
                connection.transaction(
                    TransactionMode.IMMEDIATE,
                    SyncTriggersTask(changes, invalidator, connection, null)
                )
            }
        } finally {
            // syncing is reset in finally, even when the transaction throws.
            states.syncing = false
        }
    } finally {
        syncLock.unlock()
    }
}
