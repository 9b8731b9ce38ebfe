/*
 * Contract for code that takes a lock and later releases it.
 */
package unnamed;

public interface Locker {

    public void lock();

    public void unlock();
}
