/*
 * Keeps one lock-free handler list per event key. register appends handlers, creating the event's
 * list on first use. dispatch calls each handler in the list with the event data, keeps going when
 * one throws, and throws only after the whole list has run.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import io.ktor.util.collections.CopyOnWriteHashMap;
import io.ktor.util.internal.LockFreeLinkedListHead;
import io.ktor.util.internal.LockFreeLinkedListNode;

public final class HandlerRegistry {

    public final CopyOnWriteHashMap handlers = new CopyOnWriteHashMap();

    public final void register(EventKey event, UnaryFunction handler) {
        // Nodes are appended at the tail, so handlers run in registration order. Registering the
        // same handler twice makes it run twice.
        HandlerNode node = new HandlerNode(handler);
        ((LockFreeLinkedListHead) this.handlers.computeIfAbsent(event, Transform.NEW_LIST_HEAD)).addLast(node);
    }

    public final void dispatch(EventKey event, Object eventData) {
        Throwable exception = null;

        // An event with no registered handlers has no list, and dispatch then returns silently.
        LockFreeLinkedListHead head = (LockFreeLinkedListHead) this.handlers.get(event);
        if (head != null) {
            LockFreeLinkedListNode eachNext = (LockFreeLinkedListNode) head.getNext();

            // The list is circular, so the walk ends on returning to the head. Entries that are
            // not HandlerNode are skipped.
            while (!Intrinsics.areEqual(eachNext, head)) {
                if (eachNext instanceof HandlerNode) {
                    HandlerNode handlerNode = (HandlerNode) eachNext;
                    try {
                        handlerNode.handler.invoke(eventData);
                    } catch (Throwable th) {
                        // Later failures are attached to the first one as suppressed
                        UnitValue suppressed;
                        if (exception != null) {
                            FailCounterKt.addSuppressed(exception, th);
                            suppressed = UnitValue.INSTANCE;
                        } else {
                            suppressed = null;
                        }
                        if (suppressed == null) {
                            exception = th;
                        }
                    }
                }

                eachNext = eachNext.getNextNode();
            }
        }

        // The first throwable is rethrown unchanged, even if it is a checked exception.
        if (exception != null) {
            throw HandlerRegistry.<RuntimeException>rethrow(exception);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so any throwable escapes without a throws clause. The return type
        // only lets callers write "throw".
        throw (T) thrown;
    }
}
