/*
 * One static ConcurrentHashMap shared by every user of this class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ReflectionCache {

    public static final ConcurrentHashMap CACHE = new ConcurrentHashMap();
}
