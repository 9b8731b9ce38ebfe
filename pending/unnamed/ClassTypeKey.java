/*
 * Wraps a descriptor as a type key, so equality, hashing, the reported type and the text form all
 * come from that descriptor.
 */
package unnamed;

public final class ClassTypeKey implements TypeKey {
    public final AbstractDescriptor key;

    public ClassTypeKey(AbstractDescriptor abstractDescriptor) {
        this.key = abstractDescriptor;
    }

    @Override
    public final boolean equals(Object obj) {
        ClassTypeKey classTypeKey = obj instanceof ClassTypeKey ? (ClassTypeKey) obj : null;
        // A non-ClassTypeKey argument is compared as null, which the equals contract makes false.
        return this.key.equals(classTypeKey != null ? classTypeKey.key : null);
    }

    @Override
    public final TypeModel getType() {
        return this.key.asType();
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return "Class{" + this.key.asType() + "}";
    }
}
