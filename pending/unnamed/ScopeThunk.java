/*
 * Lazily yields one of three values chosen by tag, reading its input from payload. Tag 0 builds a
 * scope from a type parameter's upper bounds, tag 1 gathers results for every name that scope.e.w
 * supplies, and any other tag returns the payload unchanged.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ScopeThunk implements Function0 {

    public final int tag;
    public final Object payload;

    public ScopeThunk(Object payload, int tag) {
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.tag) {
            case 0: {
                k3 owner = (k3)this.payload;
                String debugName = "Scope for type parameter " + ((lm1)owner.f).b();
                return n82.c(((m3)owner.i).getUpperBounds(), debugName);
            }
            case 1: {
                xc0 scope = (xc0)this.payload;
                // The HashSet drops duplicates between what b and g return for each name, and
                // across names.
                Collection result = new HashSet();
                Iterator names = ((Set)scope.e.w.invoke()).iterator();

                while (names.hasNext()) {
                    lm1 name = (lm1)names.next();
                    result.addAll(scope.b(name, 16));
                    result.addAll(scope.g(name, 16));
                }

                return result;
            }
            default: {
                // The payload must already be a List, or this throws ClassCastException.
                return (List)this.payload;
            }
        }
    }
}
