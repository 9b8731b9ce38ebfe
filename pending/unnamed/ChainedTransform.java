/*
 * Transforms a type reference in three chained steps: the delegate's t, then the mapper with
 * argument 1, then the delegate's n.
 */
package unnamed;

public final class ChainedTransform extends SupportUtils {
    public final cq delegate;
    public final TypeMapper mapper;

    public ChainedTransform(cq delegate, TypeMapper mapper) {
        this.delegate = delegate;
        this.mapper = mapper;
    }

    @Override
    public final TypeDescriptor createRequest(f33 context, TypeRef type) {
        cq delegate = this.delegate;
        TypeBase errorScope = delegate.t(type);
        // The order matters: map receives the output of t, and n receives what map returns.
        TypeBase ownMemberScope = delegate.n(this.mapper.map(1, errorScope));
        return ownMemberScope;
    }
}
