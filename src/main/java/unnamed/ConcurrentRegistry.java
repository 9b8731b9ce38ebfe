package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ConcurrentHashMap rejects null keys and null values.
 */
public final class ConcurrentRegistry {
    public final ConcurrentHashMap entries = new ConcurrentHashMap();
}
