/*
 * Creates a new Throwable around a given cause through a reflected constructor, where kind picks
 * the argument shape: 0 passes message and cause, 1 passes the cause, 2 passes the message and
 * then calls initCause, and any other kind calls a no-argument constructor and then initCause.
 * Every failure during construction, including a result that is not a Throwable, is caught,
 * wrapped in a FailureResult and reported as a null return.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import java.lang.reflect.Constructor;

public final class ThrowableRebuilder extends Lambda implements Function1 {
    public final int kind;
    public final Constructor constructor;

    public ThrowableRebuilder(Constructor constructor, int kind) {
        super(1);
        this.kind = kind;
        this.constructor = constructor;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Throwable cause = (Throwable) obj;
                // Fails with NullPointerException for a null input, before the constructor is
                // touched.
                cause.getClass();
                Object result;
                try {
                    Object created = constructor.newInstance(cause.getMessage(), cause);
                    created.getClass();
                    result = (Throwable) created;
                } catch (Throwable e) {
                    result = new FailureResult(e);
                }
                // Strips the failure marker, so callers see either the rebuilt Throwable or null.
                return (Throwable) (!(result instanceof FailureResult) ? result : null);
            }
            case 1: {
                Throwable cause = (Throwable) obj;
                cause.getClass();
                Object result;
                try {
                    Object created = constructor.newInstance(cause);
                    created.getClass();
                    result = (Throwable) created;
                } catch (Throwable e) {
                    result = new FailureResult(e);
                }
                return (Throwable) (!(result instanceof FailureResult) ? result : null);
            }
            case 2: {
                Throwable cause = (Throwable) obj;
                cause.getClass();
                Object result;
                try {
                    Object created = constructor.newInstance(cause.getMessage());
                    created.getClass();
                    Throwable rebuilt = (Throwable) created;
                    result = rebuilt;
                    // initCause throws IllegalStateException if the new instance already has a
                    // cause set, which the catch below turns into a null result.
                    rebuilt.initCause(cause);
                } catch (Throwable e) {
                    result = new FailureResult(e);
                }
                return (Throwable) (!(result instanceof FailureResult) ? result : null);
            }
            default: {
                Throwable cause = (Throwable) obj;
                cause.getClass();
                Object result;
                try {
                    // A null argument array is treated as an empty one, so this invokes a
                    // no-argument constructor.
                    Object created = constructor.newInstance(null);
                    created.getClass();
                    Throwable rebuilt = (Throwable) created;
                    result = rebuilt;
                    rebuilt.initCause(cause);
                } catch (Throwable e) {
                    result = new FailureResult(e);
                }
                return (Throwable) (!(result instanceof FailureResult) ? result : null);
            }
        }
    }
}
