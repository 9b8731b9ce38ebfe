/*
 * Keeps tasks in a chain of LockFreeQueueCore buffers reached through the volatile _cur field,
 * starting with one core built with argument 8. addLast, removeFirstOrNull and close read the
 * current core and hand it the call. When the core signals that it has moved on, _cur is swapped
 * to core.next() and the call is retried on whatever core is then current. isEmpty only queries
 * the current core.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public final class LockFreeTaskQueue {
    public static final AtomicReferenceFieldUpdater coreUpdater;
    /**
     * Raw memory offset of _cur, resolved once at class load and used by the Unsafe
     * compare-and-swap calls below.
     */
    public static final long coreOffset;
    private volatile Object _cur;

    public LockFreeTaskQueue() {
        this._cur = new LockFreeQueueCore(8);
    }

    static {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeTaskQueue.class, Object.class, "_cur");
        coreUpdater = atomicReferenceFieldUpdater;
        try {
            // A missing field is rethrown unchecked, so loading the class itself fails.
            coreOffset = UnsafeHolder.unsafe.objectFieldOffset(LockFreeTaskQueue.class.getDeclaredField("_cur"));
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public final boolean addLast(ChannelSelector task) {
        task.getClass();
        while (true) {
            LockFreeQueueCore core = (LockFreeQueueCore) this._cur;
            // A result of 0 returns true and 2 returns false; 1 advances _cur to the next core and
            // loops.
            int result = core.addLast(task);
            if (result != 0) {
                if (result == 1) {
                    AtomicReferenceFieldUpdater updater = coreUpdater;
                    LockFreeQueueCore next = core.next();
                    Unsafe unsafe;
                    long offset;
                    do {
                        updater.getClass();
                        unsafe = UnsafeHolder.unsafe;
                        offset = coreOffset;
                        // If the swap fails, it is retried only while _cur still holds this core;
                        // once another thread has advanced it, the outer loop rereads the new core
                        // instead.
                        if (unsafe.compareAndSwapObject(this, offset, core, next)) break;

                    } while (unsafe.getObjectVolatile(this, offset) == core);
                } else if (result == 2) {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public final void close() {
        while (true) {
            LockFreeQueueCore core = (LockFreeQueueCore) this._cur;
            // Returns once the current core is closed; a core that has moved on is left for its
            // next core, which is then closed in turn.
            if (core.close()) {
                return;
            }
            AtomicReferenceFieldUpdater updater = coreUpdater;
            LockFreeQueueCore next = core.next();
            Unsafe unsafe;
            long offset;
            do {
                updater.getClass();
                unsafe = UnsafeHolder.unsafe;
                offset = coreOffset;
                if (unsafe.compareAndSwapObject(this, offset, core, next)) break;

            } while (unsafe.getObjectVolatile(this, offset) == core);
        }
    }

    public final boolean isEmpty() {
        return ((LockFreeQueueCore) this._cur).isEmpty();
    }

    public final Object removeFirstOrNull() {
        while (true) {
            LockFreeQueueCore core = (LockFreeQueueCore) this._cur;
            Object result = core.removeFirstOrPlaceholder();
            // Any other value, null included, is returned as is; only the sentinel triggers
            // advancing and retrying.
            if (result != LockFreeQueueCore.removedSentinel) {
                return result;
            }
            AtomicReferenceFieldUpdater updater = coreUpdater;
            LockFreeQueueCore next = core.next();
            Unsafe unsafe;
            long offset;
            do {
                updater.getClass();
                unsafe = UnsafeHolder.unsafe;
                offset = coreOffset;
                if (unsafe.compareAndSwapObject(this, offset, core, next)) break;

            } while (unsafe.getObjectVolatile(this, offset) == core);
        }
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, escape without being
     * declared; the return type lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
