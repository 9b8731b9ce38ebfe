/*
 * Pools byte segments so released buffers can be handed out again instead of being allocated. Each
 * bucket is an AtomicReference holding a stack of segments linked through next, and a thread picks
 * its bucket by masking its thread id. A thread takes a bucket by swapping in SENTINEL, so a
 * concurrent caller that finds SENTINEL skips pooling or allocates a fresh segment rather than
 * waiting. The head segment's limit records how many bytes the whole stack holds.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ByteSegmentPool {
    public static final ByteSegment SENTINEL = new ByteSegment(new byte[0], 0, 0, false);
    public static final AtomicReference[] BUCKETS;
    public static final int BUCKET_COUNT;

    static {
        // Rounds down to a power of two so BUCKET_COUNT - 1 works as a bit mask; 4 processors give
        // highestOneBit(7) = 4 buckets, 6 give highestOneBit(11) = 8, and 1 gives a single bucket
        // with mask 0.
        int highestOneBit = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1);
        BUCKET_COUNT = highestOneBit;
        AtomicReference[] references = new AtomicReference[highestOneBit];
        for (int i = 0; i < highestOneBit; i++) {
            references[i] = new AtomicReference();
        }
        BUCKETS = references;
    }

    public static final void recycle(ByteSegment segment) {
        segment.getClass();
        // Only a segment unlinked from any chain may be pooled, because its next field is reused
        // as the stack link.
        if (!(segment.next == null && segment.prev == null)) {
            ExceptionThrowers.throwIllegalArgumentMessage("Failed requirement.");
        } else if (!segment.shared) {
            int id = ((int) Thread.currentThread().getId()) & (BUCKET_COUNT - 1);
            AtomicReference bucket = BUCKETS[id];
            ByteSegment sentinel = SENTINEL;
            // The sentinel marks a bucket that another thread currently holds
            ByteSegment head = (ByteSegment) bucket.getAndSet(sentinel);
            if (head != sentinel) {
                // The head's limit holds the number of bytes pooled in this bucket
                int pooledBytes = 0;
                if (head != null) {
                    pooledBytes = head.limit;
                }
                // At 65536 bytes (eight 8192-byte segments) the bucket is full, so the old head is
                // put back and the segment is discarded.
                if (pooledBytes >= 65536) {
                    bucket.set(head);
                    return;
                }
                segment.next = head;
                segment.pos = 0;
                // Each pooled segment adds 8192 to the running count, so a head holding 16384
                // becomes a new head holding 24576.
                segment.limit = pooledBytes + 8192;
                bucket.set(segment);
            }
        }
    }

    public static final ByteSegment obtain() {
        AtomicReference bucket = BUCKETS[((int) Thread.currentThread().getId()) & (BUCKET_COUNT - 1)];
        ByteSegment sentinel = SENTINEL;
        ByteSegment head = (ByteSegment) bucket.getAndSet(sentinel);
        // Another thread holds this bucket, so a new segment is made and the bucket is left for
        // that thread to restore.
        if (head == sentinel) {
            return new ByteSegment();
        }
        if (head == null) {
            // Restores the empty bucket that the swap replaced with SENTINEL.
            bucket.set(null);
            return new ByteSegment();
        }
        bucket.set(head.next);
        head.next = null;
        // Clears limit, which held the pool's byte count while the segment was the head.
        head.limit = 0;
        return head;
    }
}
