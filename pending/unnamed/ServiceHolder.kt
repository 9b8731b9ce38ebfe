package unnamed

import com.garmevel.core.database.SpeedTestDao
import com.garmevel.core.database.SpeedTestRecord
import java.io.Closeable
import java.io.File
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.channels.CancelledKeyException
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.LongAccumulator
import java.util.concurrent.atomic.LongAdder

/**
 * Holder whose [value], [store] and [ref] slots are interpreted according to [kind]
 * (selected-key producer, retry backoff counters, ttyd launcher, ...); the speed-test runner (kind 7)
 * now stands in SpeedTestCoordinator.kt.
 */
@Suppress("UNCHECKED_CAST")
class ServiceHolder {
    @JvmField
    val kind: Int

    @JvmField
    var value: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var ref: Any? = null

    /**
     * Every kind except 2 starts with the backoff schedule and two empty hit maps, which
     * [delayFor] and [recordHit] use; kind 2 leaves all three slots null.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 2) {
            value = BACKOFF_MS
            store = ConcurrentHashMap<String, HitCounter>()
            ref = ConcurrentHashMap<String, HitCounter>()
        }
    }

    constructor(owner: CacheOwner, loader: EntryLoader) {
        kind = 5
        value = owner
        store = loader
        ref = ConcurrentHashMap<Any, Any>()
    }

    constructor(target: Any?, handler: ValueHandler, listener: ValueListener) {
        kind = 4
        value = target
        store = handler
        ref = listener
    }

    constructor(owner: MethodOwner, methods: Array<Method>, method: Method) {
        kind = 3
        value = owner
        store = methods
        ref = method
    }

    constructor(source: ChainSource, items: List<*>, next: ServiceHolder?) {
        kind = 6
        value = source
        store = items
        ref = next
    }

    constructor(manager: SelectorLoop) {
        kind = 0
        ref = manager
        value = Collections.EMPTY_SET
        store = Collections.emptyIterator<SelectionKey>()
    }

    /**
     * Turns a target's hit count into a delay from the schedule in [value]: 1 hit gives 1000 ms, 3
     * hits give 4000 ms. A blank or null target, an unknown target or a count of zero or less
     * gives 0.
     */
    fun delayFor(target: String?, lru: ConcurrentHashMap<String, HitCounter>): Long {
        val schedule = value as LongArray
        val key = target?.trim().orEmpty()
        if (key.isEmpty()) return 0L
        val c = lru[key]?.count ?: return 0L
        if (c <= 0) return 0L
        // Counts past the end of the schedule stay on the last entry, so 10 hits give 600000 ms.
        val idx = (c - 1).coerceIn(0, schedule.size - 1)
        return schedule[idx]
    }

    /** Produces the next task from the selected keys, running pending updates and select() when exhausted. */
    fun nextTask(): Runnable? {
        val manager = ref as SelectorLoop
        while (true) {
            val task: Runnable?
            val keys = store as Iterator<SelectionKey>
            if (keys.hasNext()) {
                val key = keys.next()
                val attachment = key.attachment()
                var closeable: Closeable = key.channel()
                // Invalid keys are skipped, and their attachment is closed if it is an
                // AttachedCloseable; otherwise the channel is closed.
                if (!key.isValid) {
                    val log = SelectorLoop.LOG
                    if (log.isDebugEnabled()) {
                        log.debug("Selector loop ignoring invalid key for channel {}", closeable)
                    }
                    if (attachment is AttachedCloseable) {
                        closeable = attachment
                    }
                    IoUtils.close(closeable)
                    continue
                }
                val log = SelectorLoop.LOG
                if (log.isDebugEnabled()) {
                    // readyOps() can throw on a cancelled key, so -1 is logged in its place.
                    val readyOps = try {
                        key.readyOps()
                    } catch (e: Throwable) {
                        SelectorLoop.LOG.ignore(e)
                        -1
                    }
                    log.debug("selected {} {} {} ", readyOps, key, attachment)
                }
                task = try {
                    // Any other attachment is a broken state; the exception thrown below is caught
                    // by the Throwable handler, which closes the channel and moves on.
                    if (attachment !is Selectable) {
                        if (key.isConnectable) {
                            SelectorLoop.processConnect(attachment as PendingConnect, manager, key)
                            continue
                        }
                        val builder = StringBuilder().append("key=").append(key).append(", att=")
                            .append(attachment).append(", iOps=")
                        val interestOps = try {
                            key.interestOps()
                        } catch (e: Throwable) {
                            SelectorLoop.LOG.ignore(e)
                            -1
                        }
                        val builder1 = builder.append(interestOps).append(", rOps=")
                        val readyOps = try {
                            key.readyOps()
                        } catch (e: Throwable) {
                            SelectorLoop.LOG.ignore(e)
                            -1
                        }
                        throw IllegalStateException(builder1.append(readyOps).toString())
                    }
                    // A null task from the attachment means nothing to run, so the next key is
                    // tried.
                    attachment.onSelected() ?: continue
                } catch (e: CancelledKeyException) {
                    val log1 = SelectorLoop.LOG
                    if (log1.isDebugEnabled()) {
                        log1.debug("Ignoring cancelled key for channel {}", closeable)
                    }
                    if (attachment is AttachedCloseable) {
                        closeable = attachment
                    }
                    IoUtils.close(closeable)
                    continue
                } catch (e: Throwable) {
                    SelectorLoop.LOG.warn("Could not process key for channel {}", closeable, e)
                    if (attachment is AttachedCloseable) {
                        closeable = attachment
                    }
                    IoUtils.close(closeable)
                    continue
                }
            } else {
                task = null
            }
            if (task != null) {
                return task
            }

            // Swap the pending and the in-progress update queues
            synchronized(manager) {
                val swap = manager.updates
                manager.updates = manager.updateable
                manager.updateable = swap
            }
            val log = SelectorLoop.LOG
            if (log.isDebugEnabled()) {
                log.debug(manager.updateable.size.toLong(), "updateable {}")
            }
            for (update in manager.updateable) {
                // Once the selector is gone, the remaining updates are not applied.
                if (manager.selector == null) {
                    break
                }
                try {
                    val log1 = SelectorLoop.LOG
                    if (log1.isDebugEnabled()) {
                        log1.debug("update {}", update)
                    }
                    update.update(manager.selector)
                } catch (e: Throwable) {
                    SelectorLoop.LOG.warn(e)
                }
            }
            manager.updateable.clear()

            val size: Int
            val selector: Selector?
            synchronized(manager) {
                size = manager.updates.size
                val selecting = size == 0
                manager.selecting = selecting
                selector = if (selecting) null else manager.selector
            }
            val log1 = SelectorLoop.LOG
            if (log1.isDebugEnabled()) {
                log1.debug(size.toLong(), "updates {}")
            }
            if (selector != null) {
                if (log1.isDebugEnabled()) {
                    log1.debug("wakeup on updates {}", this)
                }
                selector.wakeup()
            }

            // Each processed key's attachment refreshes its interest ops. Clearing the set then
            // empties the selector's selected-key set, so the same keys are not handled again.
            for (key in value as Set<SelectionKey>) {
                val attachment = key.attachment()
                if (attachment is Selectable) {
                    attachment.updateKey()
                }
            }
            (value as MutableSet<SelectionKey>).clear()

            try {
                val current = manager.selector
                if (current != null) {
                    val log3 = SelectorLoop.LOG
                    if (log3.isDebugEnabled()) {
                        log3.debug("Selector {} waiting with {} keys", current, current.keys().size)
                    }
                    val selected = manager.select(current)
                    val woken = manager.selector
                    if (woken != null) {
                        if (log3.isDebugEnabled()) {
                            log3.debug(
                                "Selector {} woken up from select, {}/{}/{} selected", woken, selected,
                                woken.selectedKeys().size, woken.keys().size,
                            )
                        }
                        val pending: Int
                        synchronized(manager) {
                            manager.selecting = false
                            pending = manager.updates.size
                        }
                        val selectedKeys = woken.selectedKeys()
                        value = selectedKeys
                        val count = selectedKeys.size
                        if (count > 0) {
                            // Record the number of selected keys (running total, count, variance and max)
                            val stats = manager.keyStats
                            val sample = count.toLong()
                            val total = (stats.total as AtomicLong).addAndGet(sample)
                            val samples = (stats.count as AtomicLong).incrementAndGet()
                            if (samples > 1L) {
                                // The deviation is scaled by 10 to keep one decimal in integer
                                // math, and the mean includes this sample. For example, with a
                                // total of 30 over 3 samples and a sample of 12, delta = 120 - 100
                                // = 20, and 400 is added.
                                val delta = 10L * sample - total * 10L / samples
                                (stats.varianceSum as LongAdder).add(delta * delta)
                            }
                            (stats.maximum as LongAccumulator).accumulate(sample)
                        }
                        store = if (count > 0) (value as Set<SelectionKey>).iterator() else Collections.emptyIterator<SelectionKey>()
                        if (log3.isDebugEnabled()) {
                            log3.debug("Selector {} processing {} keys, {} updates", woken, count, pending)
                        }
                        // Loops back to hand out tasks for the newly selected keys.
                        continue
                    }
                }
            } catch (e: Throwable) {
                // A failed select() closes and drops the selector. The next pass then ends the
                // loop by returning null.
                IoUtils.close(manager.selector)
                manager.selector = null
                if (manager.isRunning()) {
                    SelectorLoop.LOG.warn("Fatal select() failure", e)
                } else {
                    val log3 = SelectorLoop.LOG
                    log3.warn(e.toString())
                    if (log3.isDebugEnabled()) {
                        log3.debug(e)
                    }
                }
            }
            // A null return means no selector is left to produce tasks.
            return null
        }
    }

    override fun toString(): String = when (kind) {
        0 -> String.format("%s@%x", ServiceHolder::class.java.simpleName, hashCode())
        else -> super.toString()
    }

    companion object {
        /**
         * The nth hit in a row maps to index n-1: 1, 2, 4 and 8 s, then 30 s, 2 min and 10 min.
         */
        @JvmField
        val BACKOFF_MS = longArrayOf(1000L, 2000L, 4000L, 8000L, 30_000L, 120_000L, 600_000L)

        @JvmStatic
        fun recordHit(target: String?, lru: ConcurrentHashMap<String, HitCounter>) {
            val key = target?.trim().orEmpty()
            if (key.isEmpty()) return
            // Caps the map near 512 targets. Entries seen at most once go first, and if that frees
            // nothing the whole map is cleared.
            if (lru.size >= 512) {
                // Drop entries seen at most once; reset entirely if still full
                val iterator = lru.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.value.count <= 1) {
                        iterator.remove()
                    }
                }
                if (lru.size >= 512) {
                    lru.clear()
                }
            }
            // The counter is increased under its own lock, so concurrent hits on one target are
            // all counted.
            val counter = lru.getOrPut(key) { HitCounter().also { it.count = 0 } }
            synchronized(counter) {
                counter.count++
            }
        }
    }
}
