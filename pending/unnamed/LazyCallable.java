/*
 * Resolves its PropertyAccessor on first use and reuses it for getCallable, accessor, get and
 * invoke. The lazy runs in PUBLICATION mode, so concurrent first calls may each run the
 * initializer, but all of them see the single value published first.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public class LazyCallable extends AbstractCallable implements CallableDelegate {
    public final Lazy callable;

    public LazyCallable(Container container, String name, String desc, Object receiver) {
        super(container, name, desc, null, receiver);
        // The initializer receives this but does not run here; it runs on the first getValue call,
        // after construction has finished.
        this.callable = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new AccessorInitializer(this, 0));
        LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new AccessorInitializer(this, 1));
    }

    public LazyCallable(Container container, Descriptor descriptor) {
        super(container, descriptor);
        this.callable = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new AccessorInitializer(this, 0));
        LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new AccessorInitializer(this, 1));
    }

    @Override
    public final PropertyAccessor getCallable() {
        return (PropertyAccessor) this.callable.getValue();
    }

    @Override
    public final Object get(Object receiver) {
        return ((PropertyAccessor) this.callable.getValue()).call(receiver);
    }

    @Override
    public final Object invoke(Object receiver) {
        // Invoking the callable is the same as reading the property for the given receiver.
        return get(receiver);
    }

    @Override
    public final Accessor accessor() {
        return (PropertyAccessor) this.callable.getValue();
    }
}
