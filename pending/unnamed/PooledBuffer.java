/*
 * Reference-counted chunk over a ByteBuffer with read, write and limit offsets and an optional
 * link to a next chunk. A root chunk has no origin; duplicate makes views that share the backing
 * buffer and each hold one count on the root, so the root goes back to a pool only after every
 * holder releases. Counts and links change through compare-and-set loops on volatile fields, and
 * borrow expects a pooled chunk at count zero. The setters keep readPosition at or above 0 and at
 * or below writePosition, and writePosition at or below limit.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class PooledBuffer {
    /**
     * Shared by a root and all of its views; a view copies offsets, not bytes.
     */
    public final ByteBuffer backingBuffer;
    public final int capacity;
    /**
     * May be null; release then recycles into the pool it is passed.
     */
    public final ChunkPool pool;
    /**
     * Next chunk in a chain, accessed only through nextRefUpdater.
     */
    private volatile Object nextRef;
    public static final AtomicReferenceFieldUpdater nextRefUpdater;
    /**
     * Above zero: held; zero: a released root waiting in a pool; -1: a disposed view.
     */
    private volatile int refCount;
    public static final AtomicIntegerFieldUpdater refCountUpdater;
    /**
     * Null for a root; for a view, the root whose count this view holds.
     */
    public PooledBuffer origin;
    public static final ChunkAllocator defaultAllocator;
    public static final PooledBuffer emptyBuffer;
    public int readPosition;
    public int reservedPrefix;
    public int writePosition;
    public int limit;

    public PooledBuffer(ByteBuffer backingBuffer, PooledBuffer origin, ChunkPool pool) {
        this.backingBuffer = backingBuffer;
        this.limit = backingBuffer.limit();
        this.capacity = backingBuffer.limit();
        this.pool = pool;
        // A view must hold its count on a different chunk, so self-reference is refused.
        if (origin == this) {
            ExceptionThrowers.throwIllegalArgumentMessage("A chunk couldn't be a view of itself.");
            throw null;
        }
        this.nextRef = null;
        // A new chunk starts held once by its creator.
        this.refCount = 1;
        this.origin = origin;
    }

    public final PooledBuffer detachNext() {
        return (PooledBuffer) nextRefUpdater.getAndSet(this, null);
    }

    /**
     * Example: writePosition 10, limit 16: delta 6 moves it to 16, while delta 7 or any negative
     * delta is refused.
     */
    public final void advanceWritePosition(int delta) {
        int index = this.writePosition + delta;
        if (delta < 0 || index > this.limit) {
            bh.h(delta, this.limit - this.writePosition);
            throw null;
        }
        this.writePosition = index;
    }

    /**
     * Accepts any value from the current writePosition up to limit inclusive; moving backwards or
     * past limit is refused.
     */
    public final void setWritePosition(int newWritePosition) {
        int currentLimit = this.limit;
        int current = this.writePosition;
        if (newWritePosition < current) {
            bh.h(newWritePosition - current, currentLimit - current);
            throw null;
        } else if (newWritePosition >= currentLimit) {
            if (newWritePosition != currentLimit) {
                bh.h(newWritePosition - current, currentLimit - current);
                throw null;
            }
            this.writePosition = newWritePosition;
        } else {
            this.writePosition = newWritePosition;
        }
    }

    public final void advanceReadPosition(int delta) {
        if (delta == 0) {
            return;
        }
        int index = this.readPosition + delta;
        // Reading cannot pass writePosition: with read 4 and write 10 the largest allowed delta is
        // 6.
        if (delta < 0 || index > this.writePosition) {
            bh.t(delta, this.writePosition - this.readPosition);
            throw null;
        }
        this.readPosition = index;
    }

    public final PooledBuffer duplicate() {
        // Views always point at the root, so a view of a view still counts on the root and chains
        // stay one level deep.
        PooledBuffer current = this.origin;
        if (current == null) {
            current = this;
        }
        while (true) {
            int count = current.refCount;
            // A count of zero or below means the root is released, so no view may be made from it.
            if (count <= 0) {
                break;
            }
            // Retries when another thread changed the count between the read and the swap.
            if (refCountUpdater.compareAndSet(current, count, count + 1)) {
                // The view starts with count 1 and no next chunk, but copies every offset.
                PooledBuffer duplicate = new PooledBuffer(this.backingBuffer, current, this.pool);
                duplicate.limit = this.limit;
                duplicate.reservedPrefix = this.reservedPrefix;
                duplicate.readPosition = this.readPosition;
                duplicate.writePosition = this.writePosition;
                return duplicate;
            }
        }
        ExceptionThrowers.throwIllegalState("Unable to acquire chunk: it is already released.");
        return null;
    }

    public final PooledBuffer getNext() {
        return (PooledBuffer) nextRefUpdater.get(this);
    }

    public final int getRefCount() {
        return refCountUpdater.get(this);
    }

    /**
     * Drops one count; at zero a view marks itself -1, drops its next link and origin, then
     * releases one count on the root, while a root is recycled to its own pool or, if it has none,
     * to defaultPool.
     */
    public final void release(ChunkPool defaultPool) {
        while (true) {
            int current = this.refCount;
            // Releasing more times than the chunk was held ends at the already-released error
            // below.
            if (current <= 0) {
                break;
            }
            int updatedRefCount = current - 1;
            if (refCountUpdater.compareAndSet(this, current, updatedRefCount)) {
                if (updatedRefCount == 0) {
                    PooledBuffer pooledBuffer = this.origin;
                    if (pooledBuffer != null) {
                        // The 0 to -1 swap fails if the count moved after reaching zero, which is
                        // reported as still in use.
                        if (refCountUpdater.compareAndSet(this, 0, -1)) {
                            detachNext();
                            this.origin = null;
                            pooledBuffer.release(defaultPool);
                            return;
                        }
                        ExceptionThrowers.throwIllegalState("Unable to unlink: buffer is in use.");
                        return;
                    }
                    ChunkPool chunkPool = this.pool;
                    if (chunkPool == null) {
                        chunkPool = defaultPool;
                    }
                    chunkPool.recycle(this);
                }
                return;
            }
        }
        ExceptionThrowers.throwIllegalState("Unable to release: it is already released.");
    }

    /**
     * Only rewinds: with readPosition 10 and reservedPrefix 8, setReadPosition(5) gives read 5 and
     * prefix 5; values above 10 or below 0 are refused.
     */
    public final void setReadPosition(int newReadPosition) {
        if (newReadPosition >= 0) {
            if (newReadPosition <= this.readPosition) {
                this.readPosition = newReadPosition;
                if (this.reservedPrefix > newReadPosition) {
                    this.reservedPrefix = newReadPosition;
                    return;
                }
                return;
            }
            ExceptionThrowers.throwIllegalArgumentAppended("newReadPosition shouldn't be ahead of the read position: " + newReadPosition + " > ", this.readPosition);
            return;
        }
        ExceptionThrowers.throwIllegalArgument("newReadPosition shouldn't be negative: " + newReadPosition);
    }

    /**
     * Keeps 8 bytes free at the end by setting limit to capacity minus 8. With capacity 4096 the
     * limit becomes 4088; if writePosition is 4090 and no unread bytes remain, read and write also
     * move to 4088, otherwise the call fails.
     */
    public final void reserveEndGap() {
        int newLimit = this.capacity - 8;
        int position = this.writePosition;
        if (newLimit >= position) {
            this.limit = newLimit;
        } else if (newLimit < 0) {
            ExceptionThrowers.throwIllegalArgumentMessage("End gap 8 is too big: capacity is " + this.capacity);
        } else if (newLimit < this.reservedPrefix) {
            ExceptionThrowers.throwIllegalArgumentMessage("End gap 8 is too big: there are already " + this.reservedPrefix + " bytes reserved in the beginning");
        } else if (this.readPosition == position) {
            this.limit = newLimit;
            this.readPosition = newLimit;
            this.writePosition = newLimit;
        } else {
            ExceptionThrowers.throwIllegalArgumentDetails("Unable to reserve end gap 8: there are already ", this.writePosition - this.readPosition, " content bytes at offset ", this.readPosition);
        }
    }

    public final void reset() {
        // Only a root can be reset; a view is refused.
        if (this.origin == null) {
            // Rewinding to 0 also drops reservedPrefix to 0, so the next lines set limit to
            // capacity and both positions to 0.
            setReadPosition(0);
            int newLimit = this.capacity;
            this.limit = newLimit;
            resetPositions(newLimit - this.reservedPrefix);
            nextRefUpdater.set(this, null);
            return;
        }
        ExceptionThrowers.throwIllegalArgumentMessage("Unable to reset buffer with origin");
    }

    /**
     * Empties the chunk: both positions go to reservedPrefix and limit to the given value.
     */
    public final void resetPositions(int newLimit) {
        this.writePosition = this.reservedPrefix;
        this.readPosition = this.reservedPrefix;
        this.limit = newLimit;
    }

    /**
     * Null unlinks; otherwise the link is set only when empty, and a chunk that already has a next
     * one is refused.
     */
    public final void setNext(PooledBuffer newValue) {
        if (newValue == null) {
            detachNext();
            return;
        }
        while (true) {
            if (nextRefUpdater.compareAndSet(this, null, newValue)) {
                return;
            }
            // If the swap failed but the link reads null again, another thread unlinked it, so the
            // loop retries.
            if (nextRefUpdater.get(this) != null) {
                ExceptionThrowers.throwIllegalState("This chunk has already a next chunk.");
                return;
            }
        }
    }

    /**
     * Used when taking a chunk from a pool: the count must be exactly 0 and becomes 1; negative
     * means disposed, positive means still held elsewhere.
     */
    public final void borrow() {
        while (true) {
            int cur = this.refCount;
            if (cur < 0) {
                ExceptionThrowers.throwIllegalState("This instance is already disposed and couldn't be borrowed.");
                return;
            } else if (cur > 0) {
                ExceptionThrowers.throwIllegalState("This instance is already in use but somehow appeared in the pool.");
                return;
            } else if (refCountUpdater.compareAndSet(this, cur, 1)) {
                return;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append("Buffer[0x");
        cr1.h(16);
        String hexString = Integer.toString(hashCode(), 16);
        StringBuilder sb = builder.append(hexString).append("](").append(this.writePosition - this.readPosition).append(" used, ").append(this.limit - this.writePosition).append(" free, ");
        int reserved = this.reservedPrefix;
        int currentLimit = this.limit;
        // Reserved counts prefix plus end gap: capacity 4096, limit 4088, prefix 8, read 8, write
        // 108 prints 100 used, 3980 free, 16 reserved of 4096.
        return sb.append(this.capacity - currentLimit + reserved).append(" reserved of ").append(this.capacity).append(')').toString();
    }

    static {
        // The updaters find fields by name, so renaming nextRef or refCount breaks class
        // initialization.
        nextRefUpdater = AtomicReferenceFieldUpdater.newUpdater(PooledBuffer.class, Object.class, "nextRef");
        refCountUpdater = AtomicIntegerFieldUpdater.newUpdater(PooledBuffer.class, "refCount");
        defaultAllocator = new ChunkAllocator();
        // Shared empty chunk with no origin, pooled through defaultAllocator.
        emptyBuffer = new PooledBuffer(EmptyBuffers.EMPTY, null, defaultAllocator);
    }
}
