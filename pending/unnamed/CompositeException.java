/*
 * Exception that gathers throwables into a list and rethrows them as one. A caller creates an
 * empty instance and adds throwables; adding another CompositeException merges its list in. The
 * caller then calls throwIfAny or throwIfEmpty. With an empty list nothing is thrown, a single
 * entry is rethrown itself where its type allows, and two or more entries are wrapped in a new
 * CompositeException over the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CompositeException extends Exception {
    public final ArrayList exceptions;

    /**
     * Copies the list. The first element becomes the cause, and every element other than this
     * instance is added as suppressed. An empty list sets no cause.
     */
    public CompositeException(List list) {
        super("Multiple exceptions");
        this.exceptions = new ArrayList(list);
        if (list.size() > 0) {
            initCause((Throwable) list.get(0));
        }
        for (Throwable th : (List<Throwable>) list) {
            if (th != this) {
                addSuppressed(th);
            }
        }
    }

    /**
     * Uses the Throwable constructor with suppression and a writable stack trace both turned off,
     * so this accumulator records no stack trace.
     */
    public CompositeException() {
        super("Multiple exceptions", null, false, false);
        this.exceptions = new ArrayList();
    }

    public final void add(Throwable th) {
        if (th instanceof CompositeException) {
            this.exceptions.addAll(((CompositeException) th).exceptions);
        } else {
            this.exceptions.add(th);
        }
    }

    /**
     * Can throw checked exceptions without declaring them. A single Exception or Error is thrown
     * as it is, while a single Throwable of another type is wrapped. The catch sends whatever was
     * thrown through sneakyThrow unchanged.
     */
    public final void throwIfAny() {
        try {
            ArrayList arrayList = this.exceptions;
            if (arrayList == null) {
                return;
            }
            int size = arrayList.size();
            if (size == 0) {
                return;
            }
            if (size != 1) {
                throw new CompositeException(arrayList);
            }
            Throwable th = (Throwable) arrayList.get(0);
            if (th instanceof Error) {
                throw ((Error) th);
            }
            if (th instanceof Exception) {
                throw ((Exception) th);
            }
            throw new CompositeException(arrayList);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unchecked counterpart of throwIfAny: a single Error or RuntimeException is thrown directly.
     * Anything else, including a list of two or more, goes to ThrowUtils.throwRuntime.
     */
    public final void throwIfEmpty() {
        ArrayList arrayList = this.exceptions;
        if (arrayList == null) {
            return;
        }
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        if (size != 1) {
            ThrowUtils.throwRuntime(new CompositeException(arrayList));
            return;
        }
        Throwable th = (Throwable) arrayList.get(0);
        if (th instanceof Error) {
            throw ((Error) th);
        }
        if (th instanceof RuntimeException) {
            throw ((RuntimeException) th);
        }
        ThrowUtils.throwRuntime(th);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(CompositeException.class.getSimpleName());
        ArrayList arrayList = this.exceptions;
        if (arrayList == null || arrayList.size() <= 0) {
            sb.append("[]");
        } else {
            sb.append(arrayList);
        }
        return sb.toString();
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
