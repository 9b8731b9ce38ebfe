/*
 * Disposable handle that removes itself from its slot in a shared buffer and lets the buffer clean
 * up. All of the work runs while holding the buffer's lock.
 */
package unnamed;

public final class SlotDisposable implements DisposableHandle {

    public final SharedBuffer buffer;
    public final long sequence;
    public final Object item;

    public final Waiter releaser;

    public SlotDisposable(SharedBuffer buffer, long sequence, Object item, Waiter releaser) {
        this.buffer = buffer;
        this.sequence = sequence;
        this.item = item;
        this.releaser = releaser;
    }

    @Override
    public final void dispose() {
        SharedBuffer sharedBuffer = this.buffer;
        synchronized (sharedBuffer) {
            long j = this.sequence;
            // Sequences below headIndex are no longer in the buffer, so disposing them does
            // nothing.
            if (j >= sharedBuffer.headIndex()) {
                // The slot index masks the sequence with slots.length - 1, which picks the right
                // slot only when the length is a power of two; sequence 10 with 8 slots gives slot
                // 2.
                Object[] slots = sharedBuffer.slots;
                slots.getClass();
                // Only clear the slot if it still holds this handle.
                if (slots[(int) (j & (slots.length - 1))] == this) {
                    RangeUtils.setSlot(slots, j, RangeUtils.EMPTY_SLOT);
                    sharedBuffer.cleanUp();
                }
            }
        }
    }
}
