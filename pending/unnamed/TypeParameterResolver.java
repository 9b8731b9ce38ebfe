/*
 * Resolves type parameter elements declared by one owner. It tries its own memoized resolver first
 * and, on null, falls back to the enclosing context's lookup. The owner's parameters are numbered
 * by declaration order in indexByParam.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TypeParameterResolver
        implements TypeParameterLookup {
    public final AsyncResultService context;
    public final ContextProvider2 parent;
    public final int index;
    public final MemoizedFunction resolver;
    public final LinkedHashMap indexByParam;

    public TypeParameterResolver(AsyncResultService lazyJavaResolverContext, ContextProvider2 lazyJavaTypeParameterDescriptor, GenericTypeHolder javaTypeParameterListOwner, int n) {
        this.context = lazyJavaResolverContext;
        this.parent = lazyJavaTypeParameterDescriptor;
        this.index = n;
        ArrayList typeParameters = javaTypeParameterListOwner.getTypeParameters();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Positions start at 0. A parameter listed twice keeps only its later index, while keeping
        // its first insertion position in the map.
        int n2 = 0;
        for (Object typeParameter : typeParameters) {
            linkedHashMap.put(typeParameter, n2);
            n2++;
        }
        this.indexByParam = linkedHashMap;
        // Nullable memoized function taken from the context's storage manager, so a null result is
        // allowed for an element.
        this.resolver = ((ResolverComponents) this.context.components).storageManager.createMemoizedNullable(new IndexedFunction(this, 19));
    }

    @Override
    public final TypeParameter resolveClass(TypeParameterElement typeParameter) {
        LazyTypeParameterDescriptor descriptor = (LazyTypeParameterDescriptor) this.resolver.invoke(typeParameter);
        // On a null result, the context's own lookup is asked instead.
        if (descriptor != null) {
            return descriptor;
        }
        return ((TypeParameterLookup) this.context.typeParameterLookup).resolveClass(typeParameter);
    }
}
