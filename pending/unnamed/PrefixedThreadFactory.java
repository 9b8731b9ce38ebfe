/*
 * Builds threads in one of two ways chosen by value. 0 delegates to Ktor's EventLoopGroupProxy
 * helper with a Netty DefaultThreadFactory, while any other value creates a thread from the
 * MailMap's name, counter and class loader.
 */
package unnamed;

import io.ktor.server.netty.EventLoopGroupProxy;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.concurrent.ThreadFactory;

public final class PrefixedThreadFactory implements ThreadFactory {
    public final int value;

    public final Object list;

    public PrefixedThreadFactory(Object list, int value) {
        this.value = value;
        this.list = list;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        int value = this.value;
        Object list = this.list;
        switch (value) {
            case 0:
                return EventLoopGroupProxy.Companion.b((DefaultThreadFactory) list, runnable);
            default: {
                MailMap pool = (MailMap) list;
                // The counter is incremented before use, so a pool named "io" whose counter starts
                // at 0 names its first thread "io-1".
                Thread thread = new Thread(null, runnable, pool.name + "-" + pool.threadCount.incrementAndGet());
                // Non-daemon threads keep the JVM running until they finish.
                thread.setDaemon(false);
                thread.setContextClassLoader(pool.classLoader);
                return thread;
            }
        }
    }
}
