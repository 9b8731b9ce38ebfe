/*
 * Type constructor for an integer literal whose type is one of the given possible types. It has no
 * declaration and no parameters, is not denotable, and computes its supertypes lazily on first
 * request.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class IntegerLiteralType implements TypeConstructor {
    public final Set possibleTypes;
    /**
     * Lazily evaluated SupertypesProvider result, read through getSupertypes and cast to a List.
     */
    public final LazyValue types$delegate;

    public IntegerLiteralType(Set set) {
        TypeAttributes.Companion.getClass();
        TypeAttributes empty = TypeAttributes.EMPTY;
        empty.getClass();
        TypeFactory.simpleTypeWithMemberScope(ErrorScopes.create(2, true, "unknown integer literal type"), empty, this, EmptyList.INSTANCE, false);
        SupertypesProvider supertypesProvider = new SupertypesProvider(this);
        this.types$delegate = new LazyValue(supertypesProvider);
        this.possibleTypes = set;
    }

    @Override
    public final ClassifierDescriptor getDeclarationDescriptor() {
        return null;
    }

    @Override
    public final Collection getSupertypes() {
        return (List) this.types$delegate.getValue();
    }

    @Override
    public final boolean isDenotable() {
        return false;
    }

    @Override
    public final KotlinBuiltIns getBuiltIns() {
        // throw null raises NullPointerException, so this constructor cannot supply built-ins.
        throw null;
    }

    @Override
    public final List getParameters() {
        return EmptyList.INSTANCE;
    }

    public final String toString() {
        SharedLambdas transform = SharedLambdas.TO_STRING;
        // Joins the possible types with commas inside brackets after mapping each through
        // SharedLambdas.TO_STRING, giving IntegerLiteralType[a,b] for two types.
        return "IntegerLiteralType" + '[' + CollectionsKt.joinToString(this.possibleTypes, ",", null, null, transform, 30) + ']';
    }
}
