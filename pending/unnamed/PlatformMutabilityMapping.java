/*
 * Immutable value triple that ties a Java class identifier to a read-only and a mutable Kotlin
 * class identifier; equality and hashing use all three fields.
 */
package unnamed;

public final class PlatformMutabilityMapping {

    public final ClassIdentifier javaClass;
    public final ClassIdentifier kotlinReadOnly;
    public final ClassIdentifier kotlinMutable;

    public PlatformMutabilityMapping(ClassIdentifier javaClass, ClassIdentifier kotlinReadOnly, ClassIdentifier kotlinMutable) {
        this.javaClass = javaClass;
        this.kotlinReadOnly = kotlinReadOnly;
        this.kotlinMutable = kotlinMutable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlatformMutabilityMapping)) {
            return false;
        }
        PlatformMutabilityMapping that = (PlatformMutabilityMapping) other;
        // Each comparison calls equals on this object's own field, so a null field here throws
        // NullPointerException instead of comparing.
        return this.javaClass.equals(that.javaClass) && this.kotlinReadOnly.equals(that.kotlinReadOnly) && this.kotlinMutable.equals(that.kotlinMutable);
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order javaClass, kotlinReadOnly, kotlinMutable as (j*31 +
        // r)*31 + m, which keeps it consistent with equals.
        return this.kotlinMutable.hashCode() + ((this.kotlinReadOnly.hashCode() + (this.javaClass.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "PlatformMutabilityMapping(javaClass=" + this.javaClass + ", kotlinReadOnly=" + this.kotlinReadOnly + ", kotlinMutable=" + this.kotlinMutable + ')';
    }
}
