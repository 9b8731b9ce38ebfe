/*
 * Pairs an owner with a handler over a delay kept by the base class; run passes the owner to the
 * handler, and toString appends the handler.
 */
package unnamed;

public final class DelayedTask extends DelayedTaskBase {
    public final TaskOwner owner;
    public final TaskHandler handler;

    public DelayedTask(TaskOwner owner, long delay, TaskHandler handler) {
        super(delay);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.handle(owner);
    }

    @Override
    public final String toString() {
        return super.toString() + handler;
    }
}
