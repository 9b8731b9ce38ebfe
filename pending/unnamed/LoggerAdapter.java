package unnamed;

import java.lang.reflect.Constructor;

public class LoggerAdapter extends AbstractAdapter implements LogSink {
    public LoggerAdapter(int i) {
        super(i);
    }

    @Override
    public void onError(String str, Throwable th) {
        Logging.LOGGER.error(str, th);
    }

    @Override
    public void onMessage(String str) {
        Logging.LOGGER.info(str);
    }

    /**
     * Needs a declared no-argument constructor. Any failure, including one thrown by the
     * constructor, is wrapped in InstantiationFailure and rethrown unchecked.
     */
    public Object createInstance(Class<?> cls) {
        try {
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
            return declaredConstructor.newInstance(new Object[0]);
        } catch (Exception e) {
            InstantiationFailure failure = new InstantiationFailure(e);
            failure.error = e;
            throw sneakyThrow(failure);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
