/*
 * A single shared handle with nothing to release: dispose does nothing, and handleException
 * returns false for every throwable, so it never claims one.
 */
package unnamed;

public final class NonDisposableHandle implements DisposableHandle, CancelHandler {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public final boolean handleException(Throwable th) {
        return false;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
