/*
 * Process-wide uptime lookup. The static initializer builds one MirrorModule accessor; if that
 * throws UnsupportedOperationException, it prints the exception's class and message to stderr and
 * leaves the accessor null. getUptime invokes the accessor's reflected method on its receiver with
 * no arguments and returns the Long it yields.
 */
package unnamed;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Uptime {
    public static final Uptime INSTANCE;
    public MirrorModule uptimeAccessor;

    static {
        Uptime uptime = new Uptime();
        try {
            uptime.uptimeAccessor = new MirrorModule(16);
        }
        catch (UnsupportedOperationException unsupportedOperationException) {
            PrintStream printStream = System.err;
            Object[] objectArray = new Object[]{unsupportedOperationException.getClass().getName(), unsupportedOperationException.getMessage()};
            printStream.printf("Defaulting Uptime to NOIMPL due to (%s) %s%n", objectArray);
            // A null accessor makes every later getUptime call return -1 without trying
            // reflection.
            uptime.uptimeAccessor = null;
        }
        INSTANCE = uptime;
    }

    // Returns -1 when no uptime source is available or the call fails.
    public static long getUptime() {
        MirrorModule mirrorModule;
        long uptimeValue = -1L;
        Uptime uptime = INSTANCE;
        if (uptime != null && (mirrorModule = uptime.uptimeAccessor) != null) {
            mirrorModule.getClass();
            try {
                // Only the three reflection exceptions below are caught, and each leaves
                // uptimeValue at -1.
                uptimeValue = (Long)((Method)mirrorModule.method).invoke(mirrorModule.receiver, (Object[])null);
            }
            catch (IllegalAccessException illegalAccessException) {
            }
            catch (IllegalArgumentException illegalArgumentException) {
            }
            catch (InvocationTargetException invocationTargetException) {
            }
            return uptimeValue;
        }
        return uptimeValue;
    }
}
