/*
 * Holds one current value that many coroutines can collect, giving each collector the latest value
 * and dropping updates it had no time to see. Writers call updateState, which swaps the value
 * under the object's lock and then signals every allocated slot. Each collector owns one slot: it
 * either finds a PENDING mark there or parks its continuation in the slot until a writer resumes
 * it. emit stores null as FlowSymbols.NULL, and the parity of version shows whether some writer is
 * already walking the slots.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.resume

class ConflatedStateFlow<T>(initialState: Any?) : SlotFlowBase(), Collectable<T>, Emitter<T> {
    @Volatile
    private var `_state$volatile`: Any? = initialState

    @JvmField
    var version = 0

    override fun newSlot(): FlowSlot = SlotImpl()

    override fun newSlotArray(): Array<out FlowSlot?> = arrayOfNulls<SlotImpl>(2)

    @OptIn(InternalCoroutinesApi::class)
    override suspend fun collect(collector: Emitter<T>) {
        val slot = allocateSlot() as SlotImpl
        try {
            val currentJob = currentCoroutineContext()[Job]
            var lastEmitted: Any? = null

            while (true) {
                val value = stateUpdater.get(this)
                if (currentJob != null && !currentJob.isActive) throw currentJob.getCancellationException()
                // lastEmitted starts as null, so the first value read is always emitted; after
                // that, a value equal to the last emitted one is skipped.
                if (lastEmitted == null || lastEmitted != value) {
                    @Suppress("UNCHECKED_CAST")
                    collector.emit((if (value === FlowSymbols.NULL) null else value) as T)
                    lastEmitted = value
                }
                // 槽位已有待处理的更新则直接继续，否则挂起直到 updateState 唤醒
                val slotState = slot.state
                if (slotState.getAndSet(FlowSymbols.NONE)!! !== FlowSymbols.PENDING) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        while (!slotState.compareAndSet(FlowSymbols.NONE, cont)) {
                            if (slotState.get() !== FlowSymbols.NONE) {
                                cont.resume(Unit)
                                break
                            }
                        }
                    }
                }
            }
        } finally {
            freeSlot(slot)
        }
    }

    fun getValue(): T {
        val state = stateUpdater.get(this)
        @Suppress("UNCHECKED_CAST")
        return (if (state === FlowSymbols.NULL) null else state) as T
    }

    override suspend fun emit(value: T) {
        updateState(null, value ?: FlowSymbols.NULL)
    }

    fun updateState(expectedState: Any?, newState: Any): Boolean {
        var curSequence = 0
        var curSlots: Array<out FlowSlot?>? = null
        synchronized(this) {
            val current = stateUpdater.get(this)
            // A null expectedState makes the update unconditional, which is how emit calls it; a
            // newState equal to the current one returns true without waking anyone.
            if (expectedState != null && current != expectedState) return false
            if (current == newState) return true
            stateUpdater.set(this, newState)
            val sequence = version
            // 奇数序号表示其他线程正在通知收集者，只登记本次更新
            if (sequence and 1 != 0) {
                version = sequence + 2
                return true
            }
            curSequence = sequence + 1
            version = curSequence
            curSlots = slots
        }
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val slotArray = curSlots as Array<SlotImpl?>?
            if (slotArray != null) {
                for (slot in slotArray) {
                    if (slot == null) continue
                    val slotState = slot.state
                    // 标记待处理更新，或唤醒正在等待的收集者
                    while (true) {
                        // A null slot state is skipped. A parked continuation is swapped for NONE
                        // before it is resumed, so a competing writer cannot resume it twice.
                        val slotValue = slotState.get() ?: break
                        if (slotValue === FlowSymbols.PENDING) break
                        if (slotValue === FlowSymbols.NONE) {
                            if (slotState.compareAndSet(slotValue, FlowSymbols.PENDING)) break
                        } else if (slotState.compareAndSet(slotValue, FlowSymbols.NONE)) {
                            @Suppress("UNCHECKED_CAST")
                            (slotValue as CancellableContinuation<Unit>).resume(Unit)
                            break
                        }
                    }
                }
            }
            synchronized(this) {
                // An unchanged version means no update came in during the pass, so version is made
                // even again. Otherwise the pass repeats with the newer version and the current
                // slot array.
                if (version == curSequence) {
                    version = curSequence + 1
                    return true
                }
                curSequence = version
                curSlots = slots
            }
        }
    }

    companion object {
        @JvmField
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            ConflatedStateFlow::class.java,
            Any::class.java,
            "_state\$volatile",
        )
    }
}
