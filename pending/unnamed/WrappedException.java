/*
 * BaseException that is built from either a message or a cause.
 */
package unnamed;

public final class WrappedException extends BaseException {
    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(Throwable e) {
        super(e);
    }
}
