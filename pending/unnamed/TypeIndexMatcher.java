/*
 * Maps a type to a type argument by position: when the type's constructor has a TypeParameter
 * parent, that parameter's index selects an entry from parallel arrays of parameters and
 * arguments.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class TypeIndexMatcher extends TypeArgumentMapping {
    public final TypeArgument[] handlers;
    public final boolean matchAll;
    public final TypeParameter[] types;

    /**
     * types and handlers are parallel arrays matched by index. Both are stored without copying.
     */
    public TypeIndexMatcher(TypeParameter[] typeParameterArr, TypeArgument[] typeArguments, boolean z) {
        typeParameterArr.getClass();
        typeArguments.getClass();
        this.types = typeParameterArr;
        this.handlers = typeArguments;
        this.matchAll = z;
    }

    @Override
    public final boolean matchesAll() {
        return this.matchAll;
    }

    @Override
    public final TypeArgument lookup(TypeRef type) {
        TypeParameter typeParameter;
        ContextProvider parent = type.getConstructor().getParent();
        if (parent instanceof TypeParameter) {
            typeParameter = (TypeParameter) parent;
        } else {
            typeParameter = null;
        }
        if (typeParameter != null) {
            int index = typeParameter.getIndex();
            TypeParameter[] typeParameterArr = this.types;
            // The index alone is not enough, because the parameter stored at that slot must also
            // have the same type constructor. For example, index 1 with three stored parameters
            // returns handlers[1] only if their constructors are equal; otherwise the result is
            // null.
            if (index < typeParameterArr.length && Intrinsics.areEqual(typeParameterArr[index].getTypeConstructor(), typeParameter.getTypeConstructor())) {
                return this.handlers[index];
            }
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        // Emptiness depends on handlers alone, not on types.
        return this.handlers.length == 0;
    }
}
