/*
 * Undoes a listener registration by removing itself from its owner's list.
 */
package unnamed;

public final class ListenerRegistration implements Registration {
    public final ListenerOwner owner;
    public final Listener listener;
    public final int id;

    public ListenerRegistration(ListenerOwner listenerOwner, Listener listener, int i) {
        this.owner = listenerOwner;
        this.listener = listener;
        this.id = i;
    }

    @Override
    public final void close() {
        ListenerOwner listenerOwner = this.owner;
        listenerOwner.listeners.remove(this);
        // Clears the owner's active flag on every close, even when other listeners remain in the
        // list.
        listenerOwner.active.set(false);
    }
}
