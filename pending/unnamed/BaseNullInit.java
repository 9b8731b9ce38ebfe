/*
 * Abstract base whose no-argument constructor calls the NullableBase constructor with null.
 */
package unnamed;

public abstract class BaseNullInit extends NullableBase {
    protected BaseNullInit() {
        super(null);
    }
}
