package unnamed;

import java.util.function.Supplier;

/**
 * Each get returns a new SuppliedInstance. Nothing is cached or shared between calls.
 */
public final class FreshObjectSupplier implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        return new SuppliedInstance();
    }
}
