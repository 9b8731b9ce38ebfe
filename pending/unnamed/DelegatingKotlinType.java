/*
 * Holds a lower and an upper bound type and forwards the constructor, arguments, member scope,
 * type constructor and nullability to whatever getDelegate returns. Subclasses choose the delegate
 * and supply renderWith; toString renders through TypeRenderer.DEFAULT.
 */
package unnamed;

import java.util.List;

public abstract class DelegatingKotlinType extends TypeNode implements TypeRef {
    public final TypeBase lowerBound;
    public final TypeBase upperBound;

    public DelegatingKotlinType(TypeBase lowerBound, TypeBase upperBound) {
        super();
        // Both bounds must be non-null; getClass throws on null before either field is assigned.
        lowerBound.getClass();
        upperBound.getClass();
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Every forwarding method below calls this on each use, so a subclass may return a different
     * type over time and callers see the change.
     */
    public abstract TypeBase getDelegate();

    @Override
    public ConstructorView getConstructor() {
        return getDelegate().getConstructor();
    }

    @Override
    public final List getArguments() {
        return getDelegate().getArguments();
    }

    @Override
    public final MemberScopeView getMemberScope() {
        return getDelegate().getMemberScope();
    }

    @Override
    public final TypeConstructor getTypeConstructor() {
        return getDelegate().getTypeConstructor();
    }

    @Override
    public final boolean isMarkedNullable() {
        return getDelegate().isMarkedNullable();
    }

    @Override
    public String toString() {
        return TypeRenderer.DEFAULT.renderType(this);
    }

    /**
     * Subclass hook that renders this type with the given renderer and options.
     */
    public abstract String renderWith(TypeRenderer renderer, TypeRenderer options);
}
