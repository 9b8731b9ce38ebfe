/*
 * Wraps a ClassIdentifier and takes its equality, hash and text form from that identifier.
 */
package unnamed;

public final class NormalClassValue extends y61 {
    public final ClassIdentifier value;

    public NormalClassValue(ClassIdentifier value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Equal only to another NormalClassValue whose identifier is equal, so two wrappers of the
        // same identifier compare equal.
        if (!(object instanceof NormalClassValue) || !this.value.equals(((NormalClassValue)object).value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "NormalClass(value=" + this.value + ")";
    }
}
