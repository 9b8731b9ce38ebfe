package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Copies bytes from the given buffer into target at offset. The copy is capped by maxBytes and by
 * the room left in target, and the count is stored in result.written.
 */
public final class BufferLimitWriter extends Lambda implements Function1 {
    public final long maxBytes;
    public final ByteBuffer target;
    public final long offset;
    public final WriteResult result;

    public BufferLimitWriter(long j, ByteBuffer byteBuffer, long j2, WriteResult writeResult) {
        super(1);
        this.maxBytes = j;
        this.target = byteBuffer;
        this.offset = j2;
        this.result = writeResult;
    }

    @Override
    public final Object invoke(Object obj) {
        ByteBuffer byteBuffer = (ByteBuffer) obj;
        byteBuffer.getClass();
        // An empty input leaves result and target untouched.
        if (byteBuffer.remaining() > 0) {
            // The duplicate has its own position and limit, so the caller's buffer markers do not
            // change.
            ByteBuffer local = byteBuffer.duplicate();
            local.getClass();
            ((Buffer) local).position(local.position());
            int limit = local.limit();
            long limit2 = this.target.limit();
            long j = this.offset;
            ((Buffer) local).limit((int) Math.min(local.limit(), Math.min(this.maxBytes, limit2 - j)));
            this.result.written = local.remaining();
            ByteBufferUtils.copyInto(local, this.target, (int) j);
            ((Buffer) local).limit(limit);
        }
        return UnitResult.INSTANCE;
    }
}
