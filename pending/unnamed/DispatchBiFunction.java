/*
 * Adapts a stored function object to BiFunction and uses the selector to decide how to call it.
 * Selectors 0, 2 and any other value pass both arguments to a MutexFactory and cast the result.
 * Selector 1 treats fn as a ClientPool and returns a ConnectionState for a SessionKey.
 */
package unnamed;

import java.util.function.BiFunction;

/**
 * 按 selector 分派的双参数函数
 */
public final class DispatchBiFunction implements BiFunction {
    public final int selector;
    public final Object fn;

    public DispatchBiFunction(Object function, int selector) {
        this.selector = selector;
        this.fn = function;
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (this.selector) {
            case 0:
                // This cast to Integer, like the casts to Mutex2 below, throws ClassCastException
                // if the factory returns another type.
                return (Integer) ((MutexFactory) this.fn).invoke(first, second);
            case 1:
                ClientPool clientPool = (ClientPool) this.fn;
                SessionKey sessionKey = (SessionKey) first;
                ConnectionState connectionState = (ConnectionState) second;
                if (connectionState != null) {
                    // 已有连接状态直接复用,过期检查结果恒为 false
                    try (LockGuard lock = connectionState.lock.acquire()) {
                        System.nanoTime();
                        Logger2 log = ConnectionState.LOG;
                        if (log.isDebugEnabled()) {
                            log.debug("Stale check done with result {} on {}", false, connectionState);
                        }
                    }
                } else {
                    PoolConfig poolConfig = clientPool.config;
                    poolConfig.getClass();
                    // With no existing state, a new one is built from the pool's configured key
                    // and the session key. It is registered with the pool before it is returned.
                    // The debug line prints existing as null.
                    ConnectionState created = new ConnectionState(poolConfig.key, sessionKey);
                    clientPool.register(created);
                    Logger2 log2 = ClientPool.LOG;
                    if (log2.isDebugEnabled()) {
                        log2.debug("Created {}; existing: '{}'", created, connectionState);
                    }
                    connectionState = created;
                }
                return connectionState;
            case 2:
                return (Mutex2) ((MutexFactory) this.fn).invoke(first, second);
            default:
                return (Mutex2) ((MutexFactory) this.fn).invoke(first, second);
        }
    }
}
