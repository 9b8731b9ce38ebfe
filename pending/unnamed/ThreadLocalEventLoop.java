/*
 * Gives each thread its own EventLoop. The first call on a thread creates a ThreadEventLoop for it
 * and stores it in the ThreadLocal. Later calls on that thread return the same instance.
 */
package unnamed;

public abstract class ThreadLocalEventLoop {
    public static final ThreadLocal eventLoop = new ThreadLocal();

    public static EventLoop current() {
        ThreadLocal eventLoop = ThreadLocalEventLoop.eventLoop;
        EventLoop loop = (EventLoop) eventLoop.get();
        if (loop == null) {
            loop = new ThreadEventLoop(Thread.currentThread());
            eventLoop.set(loop);
        }
        return loop;
    }
}
