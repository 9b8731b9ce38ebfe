/*
 * Error for operations that are not implemented, with a fixed default message.
 */
package unnamed;

public final class OperationNotImplementedError extends Error {
    /**
     * The int argument is not read; the message is always the default.
     */
    public OperationNotImplementedError(int ignored) {
        super("An operation is not implemented.");
    }

    public OperationNotImplementedError(String message) {
        super(message);
    }
}
