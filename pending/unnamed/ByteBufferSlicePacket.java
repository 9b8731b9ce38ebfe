package unnamed;

import kotlin.jvm.functions.Function1;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pool that hands out a buffer viewing source. It calls onDispose with source when an instance is
 * disposed.
 */
public final class ByteBufferSlicePacket extends SingleInstancePool {
    public final ByteBuffer source;
    public final Function1 onDispose;

    public ByteBufferSlicePacket(ByteBuffer byteBuffer, Function1 onDispose) {
        this.source = byteBuffer;
        this.onDispose = onDispose;
    }

    @Override
    public final void disposeInstance(Object obj) {
        ((PooledBuffer) obj).getClass();
        this.onDispose.invoke(this.source);
    }

    @Override
    public final Object produceInstance() {
        Object allocator = PooledBuffer.defaultAllocator;
        ByteBuffer byteBuffer = EmptyBuffers.EMPTY;
        // The slice shares source's bytes from its current position to its limit. Its byte order
        // is set to big-endian whatever source uses.
        ByteBuffer order = this.source.slice().order(ByteOrder.BIG_ENDIAN);
        order.getClass();
        return new PooledBuffer(order, null, this);
    }
}
