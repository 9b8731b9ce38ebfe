/*
 * Works out nullability information for types. collectAnnotations resolves default qualifiers from
 * the context and the type's own annotations, then flattens a tree of TypeAndDefaults nodes into a
 * list. getNullability reads nullability from a type's lower and upper bounds.
 * getNullabilityFromUpperBounds uses getNullability to decide whether a type parameter's declared
 * bounds or their enhancements decide its nullability.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TypeNullabilityEnhancer {

    public final AnnotationTypeProvider annotationTypes;
    public final boolean forceNullable;
    public final AsyncResultService context;
    public final TypeAnnotationLookup typeAnnotations;
    public final boolean isTypeParameterOnly;

    /**
     * Only context is checked for null; the other arguments are stored as given.
     */
    public TypeNullabilityEnhancer(AnnotationTypeProvider annotationTypes, boolean forceNullable, AsyncResultService context, TypeAnnotationLookup typeAnnotations, boolean isTypeParameterOnly) {
        context.getClass();
        this.annotationTypes = annotationTypes;
        this.forceNullable = forceNullable;
        this.context = context;
        this.typeAnnotations = typeAnnotations;
        this.isTypeParameterOnly = isTypeParameterOnly;
    }

    public final ArrayList collectAnnotations(TypeRef typeRef) {
        AsyncResultService context = this.context;
        // The context's lazily held default qualifiers are combined with the annotations written
        // on this type to give the root node's defaults.
        QualifierDefaults defaults = (QualifierDefaults) ((Serializer) context.defaultQualifiers).getValue();
        QualifierResolver resolver = ((ResolverComponents) context.components).qualifierResolver;
        typeRef.getClass();
        QualifierDefaults qualifiers = resolver.resolveDefaults(defaults, ((AnnotatedType) typeRef).getAnnotations());
        TypeAndDefaults root = new TypeAndDefaults(typeRef, qualifiers, null);
        // This SwitchLambda, built with this enhancer and 3, is the children function that the
        // walk calls on each node.
        SwitchLambda children = new SwitchLambda(this, 3);
        // Capacity 1 only sizes the initial array; the list grows as nodes are added.
        ArrayList arrayList = new ArrayList(1);
        collectRecursively(root, arrayList, children);
        return arrayList;
    }

    // Depth-first walk: adds each node before the nodes its children function yields.
    public static void collectRecursively(Object obj, ArrayList arrayList, SwitchLambda children) {
        // Pre-order example: a root with children A and B, where A has child C, yields root, A, C,
        // B; a null result from the children function ends that branch.
        arrayList.add(obj);
        Iterable iterable = (Iterable) children.invoke(obj);
        if (iterable != null) {
            for (Object child : iterable) {
                collectRecursively(child, arrayList, children);
            }
        }
    }

    /**
     * Returns null unless the parameter is a LazyTypeParameter with at least one upper bound that
     * is not an error type.
     */
    public static NullabilityQualifier getNullabilityFromUpperBounds(TypeParameter typeParameter) {
        typeParameter.getClass();
        if (typeParameter instanceof LazyTypeParameter) {
            List upperBounds = ((TypeParameterBase) typeParameter).getUpperBounds();
            if (!upperBounds.isEmpty()) {
                Iterator it = upperBounds.iterator();
                while (it.hasNext()) {
                    if (!RangeUtils.isErrorType((TypeRef) it.next())) {
                        // Use the bounds themselves if any has a known nullability, else their enhancements.
                        List bounds = null;
                        Iterator it2 = upperBounds.iterator();
                        while (it2.hasNext()) {
                            if (getNullability((TypeRef) it2.next()) != null) {
                                bounds = upperBounds;
                                break;
                            }
                        }
                        if (bounds == null) {
                            Iterator it3 = upperBounds.iterator();
                            while (true) {
                                if (!it3.hasNext()) {
                                    // No bound has a known nullability and none has an
                                    // enhancement, so nothing can be derived.
                                    return null;
                                }
                                TypeRef next = (TypeRef) it3.next();
                                next.getClass();
                                if (ProgressParser.getEnhancement((AnnotatedType) next) != null) {
                                    ArrayList enhanced = new ArrayList();
                                    bounds = enhanced;
                                    for (Object bound : upperBounds) {
                                        TypeRef boundRef = (TypeRef) bound;
                                        boundRef.getClass();
                                        AnnotatedType enhancement = ProgressParser.getEnhancement((AnnotatedType) boundRef);
                                        if (enhancement != null) {
                                            enhanced.add(enhancement);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Every examined bound must be nullable for the result to stay NULLABLE;
                        // the first bound that is not nullable switches the result to NOT_NULL.
                        Nullability nullability = Nullability.NULLABLE;
                        Iterator it4 = bounds.iterator();
                        while (it4.hasNext()) {
                            if (!RangeUtils.isNullableType((TypeRef) it4.next())) {
                                nullability = Nullability.NOT_NULL;
                                break;
                            }
                        }
                        // The flag is true exactly when the enhanced list was used instead of the
                        // declared bounds.
                        return new NullabilityQualifier(nullability, bounds != upperBounds);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns NULLABLE if the lower bound is marked nullable and NOT_NULL if the upper bound is
     * not; it returns null only when the lower bound is not nullable but the upper bound is.
     */
    public static Nullability getNullability(TypeRef typeRef) {
        typeRef.getClass();
        DelegatingKotlinType delegating = RangeUtils.asDelegatingType(typeRef);
        // For a type that is not delegating, both checks fall back to the type itself and agree,
        // so marked nullable gives NULLABLE and anything else gives NOT_NULL.
        TypeBase bound = delegating != null ? RangeUtils.lowerBoundOf(delegating) : null;
        if (bound == null) {
            bound = RangeUtils.asTypeBase(typeRef);
            bound.getClass();
        }
        if (RangeUtils.isMarkedNullableType(bound)) {
            return Nullability.NULLABLE;
        }
        DelegatingKotlinType delegating2 = RangeUtils.asDelegatingType(typeRef);
        bound = delegating2 != null ? RangeUtils.upperBoundOf(delegating2) : null;
        if (bound == null) {
            bound = RangeUtils.asTypeBase(typeRef);
            bound.getClass();
        }
        if (!RangeUtils.isMarkedNullableType(bound)) {
            return Nullability.NOT_NULL;
        }
        return null;
    }
}
