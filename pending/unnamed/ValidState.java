/*
 * Singleton marking a valid state, equal to any ValidState instance.
 */
package unnamed;

public final class ValidState extends IdValidator {
    public static final ValidState INSTANCE = new ValidState();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof ValidState) ? false : true;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps hashCode consistent with equals, since all instances are equal.
        return 1938529101;
    }

    @Override
    public final String toString() {
        return "Valid";
    }
}
