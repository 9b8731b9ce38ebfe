/*
 * Supplies, resets and checks direct ByteBuffers of one fixed capacity for the k40 base class,
 * whose constructor receives poolCapacity.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DirectByteBufferPool extends k40 {
    public final int capacity;

    public DirectByteBufferPool(int poolCapacity, int capacity) {
        super(poolCapacity);
        this.capacity = capacity;
    }

    @Override
    public final Object clearInstance(Object obj) {
        ByteBuffer byteBuffer = (ByteBuffer) obj;
        // getClass works as a null check: a null buffer throws NullPointerException here.
        byteBuffer.getClass();
        ((Buffer) byteBuffer).clear();
        // clear only resets position and limit, so the byte order left by a previous user is set
        // back to big-endian explicitly.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer;
    }

    @Override
    public final Object produceInstance() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.capacity);
        buffer.getClass();
        return buffer;
    }

    @Override
    public final void validateInstance(Object obj) {
        ByteBuffer byteBuffer = (ByteBuffer) obj;
        byteBuffer.getClass();
        // Rejects heap buffers and buffers of any other size.
        if (byteBuffer.capacity() != this.capacity) {
            ExceptionThrowers.throwIllegalState("Check failed.");
        } else if (!byteBuffer.isDirect()) {
            ExceptionThrowers.throwIllegalState("Check failed.");
        }
    }
}
