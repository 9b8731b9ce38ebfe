/*
 * Runs delayed tasks on a ScheduledThreadPoolExecutor that exists only between onStart and onStop
 * of the managed lifecycle. schedule reads the shared volatile executor field and returns an inert
 * handle when there is no executor.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolScheduler extends ManagedLifecycle {
    public static final int ZERO_VALUE = 0;
    public volatile ScheduledThreadPoolExecutor executor;
    public final AtomicInteger threadCounter;
    public final String name;
    public final ClassLoader contextClassLoader;
    public final int poolSize;

    public ThreadPoolScheduler(final String name) {
        this.threadCounter = new AtomicInteger();
        this.name = StringChecks.isBlank(name) ? "Scheduler-" + hashCode() : name;
        this.contextClassLoader = Thread.currentThread().getContextClassLoader();
        // Fixed at -1, so onStart always falls back to a single pool thread.
        this.poolSize = -1;
    }

    @Override
    public final void onStart() {
        final int size = this.poolSize;
        int threads = size;
        if (size <= 0) {
            threads = 1;
        }
        this.executor = new ScheduledThreadPoolExecutor(threads, new PrefixedThreadFactory(this, 1));
        this.executor.setRemoveOnCancelPolicy(true);
    }

    @Override
    public final void onStop() {
        this.executor.shutdownNow();
        this.executor = null;
    }

    public final Cancellable schedule(final Runnable runnable, final long delay, final TimeUnit sourceUnit) {
        // Read once into a local so a concurrent onStop clearing the field cannot cause a null
        // dereference between the check and the call.
        final ScheduledThreadPoolExecutor executor = this.executor;
        if (executor == null) {
            return new InertHandle(1);
        }
        return new TimerHandle(executor.schedule(runnable, delay, sourceUnit));
    }
}
