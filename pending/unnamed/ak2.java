/*
 * Simple type node that holds a type constructor, type arguments, a nullability flag, a member
 * scope and a refiner function. Refinement calls the refiner and falls back to this instance when
 * the refiner returns null. Changing nullability or adding attributes never modifies this node; it
 * returns a new wrapping node.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import java.util.List;

public final class ak2 extends TypeBase {
    public final g33 f;
    public final List arguments;
    public final boolean nullable;
    public final ClassMemberScope q;
    public final Function1 refiner;

    public ak2(g33 typeConstructor, List list, boolean z, ClassMemberScope classMemberScope, Function1 function) {
        super();
        // getClass rejects a null constructor, argument list or scope with NullPointerException.
        // The refiner is not checked, so a null refiner fails only when refinement is attempted.
        typeConstructor.getClass();
        list.getClass();
        classMemberScope.getClass();
        this.f = typeConstructor;
        this.arguments = list;
        this.nullable = z;
        this.q = classMemberScope;
        this.refiner = function;
        // Any FailureScope that is not a StrictFailureScope is rejected with
        // IllegalStateException, so only non-failure scopes and strict failure scopes are
        // accepted.
        if ((classMemberScope instanceof FailureScope) && !(classMemberScope instanceof StrictFailureScope)) {
            throw new IllegalStateException("SimpleTypeImpl should not be created for error type: " + classMemberScope + '\n' + typeConstructor);
        }
    }

    @Override
    public final ClassMemberScope scope() {
        return this.q;
    }

    @Override
    public final List typeArguments() {
        return this.arguments;
    }

    @Override
    public final IntegerTypes typeAttributes() {
        // This node always reports the shared empty attribute set; non-empty attributes are
        // attached only through substituteInternal, which wraps it.
        IntegerTypes.FACTORY.getClass();
        return IntegerTypes.EMPTY;
    }

    @Override
    public final g33 typeConstructor() {
        return this.f;
    }

    @Override
    public final boolean isNullable() {
        return this.nullable;
    }

    @Override
    public final TypeRef refineWith(TypeRefiner typeRefiner) {
        typeRefiner.getClass();
        TypeBase typeBase = (TypeBase) this.refiner.invoke(typeRefiner);
        return typeBase == null ? this : typeBase;
    }

    @Override
    public final TypeNode withSubstitution(TypeRefiner typeRefiner) {
        typeRefiner.getClass();
        TypeBase typeBase = (TypeBase) this.refiner.invoke(typeRefiner);
        return typeBase == null ? this : typeBase;
    }

    @Override
    public final TypeBase withNullabilityInternal(boolean z) {
        // Asking for the current nullability returns this unchanged. Otherwise a BooleanFlagNode
        // wraps it, with 1 for nullable and 0 for non-nullable.
        return z == this.nullable ? this : z ? new BooleanFlagNode(this, 1) : new BooleanFlagNode(this, 0);
    }

    @Override
    public final TypeBase substituteInternal(IntegerTypes nodeAttributes) {
        nodeAttributes.getClass();
        // Empty attributes return this unchanged; otherwise an AttributedType wraps this node with
        // them.
        if (nodeAttributes.isEmpty()) {
            return this;
        }
        return new AttributedType(this, nodeAttributes);
    }
}
