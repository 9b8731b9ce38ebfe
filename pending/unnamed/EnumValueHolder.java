/*
 * Pairs a name, passed to the i62 base, with an Enum value.
 */
package unnamed;

public final class EnumValueHolder extends i62 {
    public final Enum enumValue;

    public EnumValueHolder(lm1 name, Enum e) {
        super(name);
        this.enumValue = e;
    }
}
