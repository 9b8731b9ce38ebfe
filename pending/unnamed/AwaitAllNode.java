/*
 * Completion callback for one member of a group of deferred values. It resumes a single waiting
 * task once every member has finished, or as soon as any member fails. On a normal completion a
 * node decrements the group's shared counter of unfinished members, and only the node that takes
 * it to zero gathers the results. On a failure a node races to resume the task with the exception,
 * and the node that wins disposes the registered handlers through the disposer it holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AwaitAllNode extends CompletionNode {
    /**
     * The updater and the raw offset address the same volatile field, so reads and writes through
     * either one see each other.
     */
    public static final AtomicReferenceFieldUpdater disposerUpdater = AtomicReferenceFieldUpdater.newUpdater(AwaitAllNode.class,
            Object.class, "_disposer$volatile");
    public static final long disposerOffset;
    // Accessed by name through disposerUpdater and disposerOffset.
    private volatile Object _disposer$volatile;
    public DisposableHandle parent;
    public final AwaitAllGroup group;
    public final TaskHandler cont;

    static {
        try {
            disposerOffset = UnsafeAccess.unsafe.objectFieldOffset(AwaitAllNode.class.getDeclaredField("_disposer$volatile"));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public AwaitAllNode(AwaitAllGroup group, TaskHandler cont) {
        super();
        this.group = group;
        this.cont = cont;
    }

    @Override
    public final void invoke(Throwable th) {
        TaskHandler taskHandler = this.cont;
        if (th != null) {
            // A non-null token means this call won the right to resume. A null one means the task
            // was already resumed, so nothing more is done here.
            InputValidator token = taskHandler.tryResumeWith(null, new CompletedExceptionally(th, false));
            if (token != null) {
                taskHandler.completeResume(token);
                // The disposer may still be null if it has not been set yet, and then no handlers
                // are disposed here.
                HandlerDisposer disposer = getDisposer();
                if (disposer != null) {
                    disposer.disposeAll();
                    return;
                }
            }
        } else if (AwaitAllGroup.notCompletedCount.decrementAndGet(this.group) == 0) {
            DeferredValue[] elements = this.group.deferreds;
            ArrayList arrayList = new ArrayList(elements.length);
            // Results follow the order of the group's array, not the order of finishing: if
            // members finish 2, 0, 1, the list is still [r0, r1, r2].
            for (DeferredValue element : elements) {
                arrayList.add(element.getCompleted());
            }
            taskHandler.resumeWith(arrayList);
        }
    }

    public final HandlerDisposer getDisposer() {
        // Volatile read through the raw offset, paired with the volatile write in setDisposer.
        return (HandlerDisposer) UnsafeAccess.unsafe.getObjectVolatile(this, disposerOffset);
    }

    public final void setDisposer(HandlerDisposer disposer) {
        UnsafeAccess.unsafe.putObjectVolatile(this, disposerOffset, disposer);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
