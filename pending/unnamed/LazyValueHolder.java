/*
 * Builds its Getter on the first call to getter and caches it. PUBLICATION mode lets racing
 * threads each compute a Getter, but only one result is kept.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueHolder extends AbstractHolder implements Holder {
    public final Lazy lazy;

    public LazyValueHolder(Container container, Descriptor descriptor) {
        super(container, descriptor);
        this.lazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Initializer(this, 16));
    }

    @Override
    public final Getter getter() {
        return (GetterImpl) this.lazy.getValue();
    }
}
