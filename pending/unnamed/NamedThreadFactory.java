package unnamed;

import java.util.function.Supplier;

public final class NamedThreadFactory implements Supplier {
    public final ThreadPoolConfig config;
    public final Runnable runnable;
    public NamedThreadFactory(ThreadPoolConfig config, Runnable runnable) {
        this.config = config;
        this.runnable = runnable;
    }
    @Override
    public final Object get() {
        Thread thread = new Thread((ThreadGroup) null, this.runnable);
        ThreadPoolConfig config = this.config;
        thread.setDaemon(config.daemon);
        thread.setPriority(config.priority);
        // The thread id makes each name distinct. For example, prefix "pool" with id 42 gives
        // "pool-42".
        thread.setName(config.namePrefix + "-" + thread.getId());
        // The context class loader comes from ThreadPoolConfig's loader rather than being
        // inherited from the creating thread.
        ClassLoader classLoader = ThreadPoolConfig.class.getClassLoader();
        thread.setContextClassLoader(classLoader);
        return thread;
    }
}
