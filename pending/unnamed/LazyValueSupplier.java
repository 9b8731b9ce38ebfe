/*
 * Deferred value for a ValueHolder: kind 0 returns mb2.q applied to the holder's value, and any
 * other kind builds a new LazyWrapper around the holder on every call.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyValueSupplier extends Lambda implements Function0 {
    public final int kind;
    public final ValueHolder source;

    public LazyValueSupplier(ValueHolder valueHolder, int i) {
        super(0);
        this.kind = i;
        this.source = valueHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return mb2.q(this.source.value);
            }
        }
        return new LazyWrapper(this.source);
    }
}
