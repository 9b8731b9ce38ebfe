/*
 * Unlocks the ReentrantLock stored in a DashboardDataProvider's primary field on close. The
 * current thread must already hold that lock.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class LockGuard implements AutoCloseable {
    public final DashboardDataProvider lockHolder;

    public LockGuard(DashboardDataProvider holder) {
        lockHolder = holder;
    }

    public final void close() {
        ReentrantLock reentrantLock = (ReentrantLock) lockHolder.primary;
        reentrantLock.unlock();
    }
}
