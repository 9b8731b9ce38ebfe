package unnamed;

/**
 * Wraps a type so it prints as "inner & Any". Both copying operations carry the flag over
 * unchanged.
 */
public final class IntersectionWithAny extends DelegatingType implements TypeParameterLike {
    public final boolean flag;
    public final TypeBase inner;

    public IntersectionWithAny(TypeBase inner, boolean z) {
        this.inner = inner;
        this.flag = z;
    }

    @Override
    public final TypeBase getDelegate() {
        return this.inner;
    }

    @Override
    public final boolean isStubType() {
        RequestRunner delegate = getDelegate();
        delegate.getConstructor();
        // True only when the delegate's constructor descriptor is a TypeParameter.
        if (delegate.getConstructor().getDescriptor() instanceof TypeParameter) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isFlexible() {
        return false;
    }

    @Override
    public final TypeNode refine(RequestRunner kotlinTypeRefiner) {
        kotlinTypeRefiner.getClass();
        TypeNode unwrapped = kotlinTypeRefiner.unwrap();
        // Tries three results in order: the eligible wrapper, then an intersection of the
        // unwrapped type, and last the unwrapped type made non-nullable.
        IntersectionWithAny computeRedeclaredIntersectionForSwitchExpressionSmartcasts = PlatformHelper.wrapIfEligible(unwrapped, this.flag);
        if (computeRedeclaredIntersectionForSwitchExpressionSmartcasts != null) {
            return computeRedeclaredIntersectionForSwitchExpressionSmartcasts;
        }
        TypeBase intersectTypes = ClassModifierChecks.intersectTypes(unwrapped);
        if (intersectTypes != null) {
            return intersectTypes;
        }
        return unwrapped.withNullability(false);
    }

    @Override
    public final TypeBase makeNullableAsSpecified(boolean z) {
        // Asking for nullable drops this wrapper and delegates to inner. Asking for non-nullable
        // returns this unchanged.
        if (z) {
            return this.inner.makeNullableAsSpecified(z);
        }
        return this;
    }

    @Override
    public final TypeBase substitute(IntegerTypes replacement) {
        replacement.getClass();
        return new IntersectionWithAny(this.inner.substitute(replacement), this.flag);
    }

    @Override
    public final DelegatingType replaceDelegate(TypeBase delegate) {
        return new IntersectionWithAny(delegate, this.flag);
    }

    @Override
    public final String toString() {
        return this.inner + " & Any";
    }
}
