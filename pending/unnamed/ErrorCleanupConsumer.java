/*
 * Handles a failure by first releasing a held resource and then passing the throwable on to an
 * error handler.
 */
package unnamed;

import java.util.function.Consumer;

public final class ErrorCleanupConsumer implements Consumer {
    public final ErrorHandler errorHandler;
    public final ConfigHolder3 cleanup;

    public ErrorCleanupConsumer(ErrorHandler errorHandler, ConfigHolder3 configHolder3) {
        this.errorHandler = errorHandler;
        this.cleanup = configHolder3;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        // Release comes first, so the resource is freed even if the handler then throws.
        this.cleanup.release();
        this.errorHandler.handleError(th);
    }
}
