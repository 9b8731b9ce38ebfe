/*
 * Declares a closeable context base whose subclasses must supply the Executor that runs their
 * work.
 */
package unnamed;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class AbstractExecutorResource extends AbstractContext implements Closeable {
    static {
        AbstractContext.Key.getClass();
    }

    public abstract Executor getExecutor();
}
