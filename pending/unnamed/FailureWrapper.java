/*
 * Passes the wrapped failure straight to BaseException and adds no state of its own.
 */
package unnamed;

public final class FailureWrapper extends BaseException {

    public FailureWrapper(Throwable failure) {
        super(failure);
    }
}
