/*
 * A shared two-argument handler that takes a File and an IOException and never returns normally:
 * it rethrows that same IOException.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import java.io.File;
import java.io.IOException;

public final class IoRethrowHandler implements Function2 {
    public static final IoRethrowHandler INSTANCE;

    static {
        INSTANCE = new IoRethrowHandler();
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        ((File)o).getClass();
        final IOException e = (IOException)o2;
        e.getClass();
        // Instantiating T as RuntimeException lets the checked exception leave invoke without a
        // throws clause. sneakyThrow never returns, so the throw keyword only ends the statement.
        throw IoRethrowHandler.<RuntimeException>sneakyThrow(e);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
