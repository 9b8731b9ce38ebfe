/*
 * LongBackedValue subtype that only forwards its long to the base constructor.
 */
package unnamed;

public final class LongValueHolder
extends LongBackedValue {
    public LongValueHolder(long l) {
        super(l);
    }
}
