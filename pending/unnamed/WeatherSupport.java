/*
 * Expands type aliases into their underlying types while carrying over the use site's attributes,
 * nullability and projection kind; the class also implements ValueSink and TypeComparable, and
 * those methods return fixed results. expandType reads the alias from an ExpansionContext, expands
 * its underlying type through expandTypeProjection, merges attributes and can attach the alias use
 * as an abbreviation. expandTypeProjection replaces alias type parameters from the context's
 * mapping. For a nested alias it builds a child ExpansionContext and calls expandType again, and
 * for other types it uses expandArguments. Nested calls raise the depth by one, and past 100
 * expansion stops with an AssertionError.
 */
package unnamed;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * (The weather statics, fetchUrl, readDouble, readString, applyPatch and loadConfig, now stand in
 * WeatherFetch.java.) Only toString depends on kind. The other interface methods return fixed results.
 */
public final class WeatherSupport implements ValueSink, TypeComparable {

    /**
     * Set once by the constructor and read only by toString.
     */
    public final int kind;

    public WeatherSupport(int i) {
        this.kind = i;
    }

    @Override
    public boolean accept(Object obj, String str) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Every call ends here: throwing a null reference raises a NullPointerException.
     */
    @Override
    public Object create(int id, int index, String result) {
        throw null;
    }

    @Override
    public Object decode(ByteBuffer byteBuffer, int i, int i2) {
        return null;
    }

    @Override
    public boolean put(Object obj) {
        return false;
    }

    @Override
    public String toString() {
        // Kind 7 prints as "NULL_VALUE"; any other kind falls back to Object's default form.
        switch (this.kind) {
            case 7:
                return "NULL_VALUE";
            default:
                return super.toString();
        }
    }

    /**
     * Puts every key of the first annotation set into a hash set, then walks the second set and
     * looks up each of its keys in that set.
     */
    public void compareLabels(Annotations annotations, Annotations newAnnotations) {
        HashSet set = new HashSet<>();
        Iterator it = annotations.iterator();
        while (it.hasNext()) {
            set.add(((AnnotationEntry) it.next()).key());
        }
        Iterator it2 = newAnnotations.iterator();
        while (it2.hasNext()) {
            set.contains(((AnnotationEntry) it2.next()).key());
        }
    }

    /**
     * Builds a substitution from the constructor's parameters to the given arguments, choosing
     * between a map-based and an index-based form by the last parameter.
     */
    public TypeSubstitution buildSubstitution(TypeConstructor typeConstructor, List list) {
        List parameters = typeConstructor.getParameters();
        TypeParameter typeParameter = (TypeParameter) CollectionsKt.lastOrNull(parameters);
        // A captured last parameter switches to the map form keyed by each parameter's own type
        // constructor; an empty parameter list gives null here and takes the indexed form.
        if (typeParameter != null && typeParameter.isCaptured()) {
            Iterable parameters2 = typeConstructor.getParameters();
            ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parameters2, 10));
            for (TypeParameter parameter : (Iterable<TypeParameter>) parameters2) {
                arrayList.add(parameter.getTypeConstructor());
            }
            // zip stops at the shorter list, so extra parameters or arguments get no entry; if two
            // parameters share a constructor, toMap keeps the later pairing.
            Map map = MapsKt.toMap(CollectionsKt.zip(arrayList, list));
            return new MapTypeSubstitution(map, 1);
        }
        // The indexed form pairs parameters and arguments by position in two parallel arrays.
        return new IndexedTypeSubstitution((TypeParameter[]) parameters.toArray(new TypeParameter[0]), (TypeProjection[]) list.toArray(new TypeProjection[0]), false);
    }

    /**
     * root.descriptor must be an AliasDescriptor. typeAttr holds the use-site attributes,
     * isExpandedMode gives the result's nullability, and handleProjections decides whether the
     * result records the alias use as its abbreviation.
     */
    public TypeBase expandType(ExpansionContext root, IntegerTypes typeAttr, boolean isExpandedMode, int depth, boolean handleProjections) {
        IntegerTypes newAttr = typeAttr;
        AliasDescriptor descriptor = (AliasDescriptor) root.descriptor;
        TypeBase underlyingType = descriptor.getUnderlyingType();
        // The underlying type is wrapped with projection kind 1 and no parameter, so only the
        // context's mapping drives the replacement at this depth.
        TypeProjection expandedProjection = expandTypeProjection(new TypeProjectionImpl(1, underlyingType), root, null, depth);
        TypeNode projectedType = expandedProjection.getType();
        TypeBase parameter = TypeReplacement.asSimpleType(projectedType);
        // An error type is returned as is, without the use-site attributes or nullability.
        if (ApiExceptionMapper.isError(parameter)) {
            return parameter;
        }
        expandedProjection.getProjectionKind();
        compareLabels(parameter.getAnnotations(), AttributeAnnotations.annotationsOf(typeAttr));
        if (!ApiExceptionMapper.isError(parameter)) {
            if (ApiExceptionMapper.isError(parameter)) {
                newAttr = parameter.getAttributes();
            } else {
                IntegerTypes otherAttr = parameter.getAttributes();
                MirrorModule mirrorModule = IntegerTypes.REGISTRY;
                // When both sides are empty, newAttr stays typeAttr and no merge list is built.
                if (!typeAttr.isEmpty() || !otherAttr.isEmpty()) {
                    ArrayList arrayList = new ArrayList<>();
                    // Visits every index registered in the shared registry and reads the attribute
                    // each side stores at that index.
                    Collection indices = ((ConcurrentHashMap) mirrorModule.indices).values();
                    for (Number number : (Collection<Number>) indices) {
                        int index = number.intValue();
                        AnnotationsAttribute first = (AnnotationsAttribute) typeAttr.values.get(index);
                        AnnotationsAttribute second = (AnnotationsAttribute) otherAttr.values.get(index);
                        // Per index, a side that is present alone is kept, and an index missing on
                        // both sides is skipped. When both are present, their annotations are
                        // joined use-site first; an empty set yields the other. Example: A on
                        // typeAttr and B on the expanded type gives a composite of A then B.
                        if (first == null) {
                            if (second != null) {
                                if (first != null) {
                                    Annotations secondAnnotations = second.annotations;
                                    Annotations firstAnnotations = first.annotations;
                                    if (secondAnnotations.isEmpty()) {
                                        secondAnnotations = firstAnnotations;
                                    } else if (!firstAnnotations.isEmpty()) {
                                        Annotations[] parts = {secondAnnotations, firstAnnotations};
                                        secondAnnotations = new CompositeAnnotations(parts);
                                    }
                                    second = new AnnotationsAttribute(secondAnnotations);
                                }
                            } else {
                                second = null;
                            }
                        } else {
                            if (second != null) {
                                Annotations firstAnnotations = first.annotations;
                                Annotations secondAnnotations = second.annotations;
                                if (firstAnnotations.isEmpty()) {
                                    firstAnnotations = secondAnnotations;
                                } else if (!secondAnnotations.isEmpty()) {
                                    Annotations[] parts = {firstAnnotations, secondAnnotations};
                                    firstAnnotations = new CompositeAnnotations(parts);
                                }
                                first = new AnnotationsAttribute(firstAnnotations);
                            }
                            second = first;
                        }
                        if (second != null) {
                            arrayList.add(second);
                        }
                    }
                    // The merged attributes are built from the collected entries in registry
                    // order.
                    newAttr = MirrorModule.create(arrayList);
                }
            }
            parameter = TypeReplacement.replace(parameter, null, newAttr, 1);
        }
        // Nullability comes from the caller's flag and not from the underlying type, so an alias
        // used as nullable gives a nullable expansion.
        TypeBase afterExpansion = TypeHelpers.makeNullableAs(parameter, isExpandedMode);
        if (handleProjections) {
            AliasTypeConstructor constructor = descriptor.constructor;
            List arguments = (List) root.arguments;
            // The abbreviation is a simple type made from the alias constructor, the context's
            // arguments and the use-site attributes, with the same nullability as the expansion.
            afterExpansion = SharedUtils.withAbbreviation(afterExpansion, TypeFactory.simpleType(TypeRefiners.DEFAULT, typeAttr, constructor, arguments, isExpandedMode));
        }
        return afterExpansion;
    }

    /**
     * Expands one projection inside an alias body. Parameters of the alias are replaced from
     * typeAttr.mapping, nested aliases are expanded recursively, and other types only have their
     * arguments expanded. aliasDescriptor is the parameter at this position and may be null at the
     * top level.
     */
    public TypeProjection expandTypeProjection(TypeProjection depth, ExpansionContext typeAttr, TypeParameter aliasDescriptor, int currentDepth) {
        AliasDescriptor recursionMonitor = (AliasDescriptor) typeAttr.descriptor;
        // The limit guards runaway expansion: the 101st nested level throws, naming the alias
        // being expanded.
        if (currentDepth > 100) {
            String s = "Too deep recursion while expanding type alias " + ((NamedDescriptor) recursionMonitor).getName();
            throw new AssertionError(s);
        }
        // A star stays a star, rebuilt for the parameter at this position.
        if (depth.isStarProjection()) {
            return TypeHelpers.starProjection(aliasDescriptor);
        }
        TypeNode constructorParam = depth.getType();
        TypeConstructor typeConstructor = constructorParam.getConstructor();
        Classifier declaration = typeConstructor.getDeclaration();
        TypeProjection expandedUnder;
        // Only a type whose declaration is a type parameter can be found in the mapping; any other
        // type goes down the unmapped path.
        if (declaration instanceof TypeParameter) {
            expandedUnder = (TypeProjection) ((Map) typeAttr.mapping).get(declaration);
        } else {
            expandedUnder = null;
        }
        int argumentIndex = 0;
        if (expandedUnder == null) {
            TypeBase type = TypeReplacement.asSimpleType(depth.getType().unwrap());
            // An unmapped type is rebuilt only if it is not an error type and somewhere contains a
            // type alias; otherwise the original projection is returned unchanged below.
            if (!ApiExceptionMapper.isError(type) && TypeHelpers.contains(type, TypeFilters.TYPE_ALIAS_CHECK, null)) {
                TypeConstructor it = type.getConstructor();
                Classifier decl = it.getDeclaration();
                it.getParameters().size();
                type.getArguments().size();
                if (!(decl instanceof TypeParameter)) {
                    if (decl instanceof AliasDescriptor) {
                        AliasDescriptor alias = (AliasDescriptor) decl;
                        // An alias that the context reports as a recursion yields an error type
                        // carrying the alias name, with projection kind 1, instead of expanding
                        // forever.
                        if (typeAttr.isRecursion(alias)) {
                            String[] formatParams = new String[1];
                            formatParams[0] = ((NamedDescriptor) alias).getName().value;
                            ErrorType errorType = ErrorTypes.createErrorType(ErrorTypeKind.RECURSIVE_TYPE_ALIAS, formatParams);
                            return new TypeProjectionImpl(1, errorType);
                        }
                        Iterable typeArguments = type.getArguments();
                        int index = 0;
                        ArrayList newArguments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(typeArguments, 10));
                        // Each argument is expanded against the parameter at the same index one
                        // level deeper; an index turning negative means int overflow and throws.
                        for (Object arg : typeArguments) {
                            int nextIndex = index + 1;
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            newArguments.add(expandTypeProjection((TypeProjection) arg, typeAttr, (TypeParameter) it.getParameters().get(index), currentDepth + 1));
                            index = nextIndex;
                        }
                        Iterable parameters = alias.constructor.getParameters();
                        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parameters, 10));
                        for (TypeParameter parameter : (Iterable<TypeParameter>) parameters) {
                            list.add(parameter.getOriginal());
                        }
                        // Keys are the alias parameters' originals, so body references resolve
                        // against them in the child context.
                        Map mapping = MapsKt.toMap(CollectionsKt.zip(list, newArguments));
                        // The child context has typeAttr as its parent. The alias body is expanded
                        // with the use's attributes and nullability but no abbreviation, and the
                        // argument-expanded original type is then attached as its abbreviation.
                        TypeBase expansion = SharedUtils.withAbbreviation(expandType(new ExpansionContext(typeAttr, alias, newArguments, mapping, 7), type.getAttributes(), type.isNullable(), currentDepth + 1, false), expandArguments(type, typeAttr, currentDepth));
                        int projectionKind = depth.getProjectionKind();
                        return new TypeProjectionImpl(projectionKind, expansion);
                    }
                    // A non-alias type that contains aliases keeps its constructor; only its
                    // arguments are expanded, and the result is verified before it is returned
                    // with the outer projection kind.
                    TypeBase substituted = expandArguments(type, typeAttr, currentDepth);
                    TypeChecks.verify(substituted);
                    for (Object o : substituted.getArguments()) {
                        int nextIndex = argumentIndex + 1;
                        if (argumentIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        TypeProjection argument = (TypeProjection) o;
                        if (!argument.isStarProjection()) {
                            TypeNode argumentType = argument.getType();
                            if (!TypeHelpers.contains(argumentType, TypeFilters.ALIAS_PARAMETER_CHECK, null)) {
                                // looked up only; the results are not used
                                TypeProjection originalArgument = (TypeProjection) type.getArguments().get(argumentIndex);
                                TypeParameter originalParameter = (TypeParameter) type.getConstructor().getParameters().get(argumentIndex);
                            }
                        }
                        argumentIndex = nextIndex;
                    }
                    int projectionKind = depth.getProjectionKind();
                    return new TypeProjectionImpl(projectionKind, substituted);
                }
            }
            return depth;
        }
        // A parameter mapped to a star becomes a star for the parameter at this position.
        if (expandedUnder.isStarProjection()) {
            return TypeHelpers.starProjection(aliasDescriptor);
        }
        TypeNode type = expandedUnder.getType().unwrap();
        int mergedVariance = expandedUnder.getProjectionKind();
        // Projection kind 0 on either side is rejected with a NullPointerException.
        if (mergedVariance == 0) {
            throw null;
        }
        int projectionVariance = depth.getProjectionKind();
        if (projectionVariance == 0) {
            throw null;
        }
        // The argument's kind wins when the use site's kind is 1 and the argument's differs.
        // Example: mapped kind 1 and projection kind 2 give 2; mapped kind 2 and projection kind 1
        // keep 2.
        if (projectionVariance != mergedVariance && projectionVariance != 1 && mergedVariance == 1) {
            mergedVariance = projectionVariance;
        }
        int parameterVariance;
        // With no parameter, or one whose variance is 0, the parameter variance counts as 1.
        if (aliasDescriptor == null || (parameterVariance = aliasDescriptor.getVariance()) == 0) {
            parameterVariance = 1;
        }
        if (parameterVariance != mergedVariance && parameterVariance != 1 && mergedVariance == 1) {
            mergedVariance = 1;
        }
        compareLabels(constructorParam.getAnnotations(), type.getAnnotations());
        // The substituted type takes the nullability of the parameter reference in the body, so a
        // reference written as nullable stays nullable after replacement.
        TypeBase newType = TypeHelpers.makeNullableAs(TypeReplacement.asSimpleType(type), constructorParam.isNullable());
        IntegerTypes newAttr = constructorParam.getAttributes();
        // Attributes on the parameter reference merge with those of the substituted type using the
        // same per-index rule as in expandType, with the reference's attributes first.
        if (!ApiExceptionMapper.isError(newType)) {
            if (ApiExceptionMapper.isError(newType)) {
                newAttr = newType.getAttributes();
            } else {
                IntegerTypes otherAttr = newType.getAttributes();
                MirrorModule mirrorModule = IntegerTypes.REGISTRY;
                if (!newAttr.isEmpty() || !otherAttr.isEmpty()) {
                    ArrayList arrayList = new ArrayList<>();
                    Collection indices = ((ConcurrentHashMap) mirrorModule.indices).values();
                    for (Number number : (Collection<Number>) indices) {
                        int index = number.intValue();
                        AnnotationsAttribute first = (AnnotationsAttribute) newAttr.values.get(index);
                        AnnotationsAttribute second = (AnnotationsAttribute) otherAttr.values.get(index);
                        if (first == null) {
                            if (second != null) {
                                if (first != null) {
                                    Annotations secondAnnotations = second.annotations;
                                    Annotations firstAnnotations = first.annotations;
                                    if (secondAnnotations.isEmpty()) {
                                        secondAnnotations = firstAnnotations;
                                    } else if (!firstAnnotations.isEmpty()) {
                                        Annotations[] parts = {secondAnnotations, firstAnnotations};
                                        secondAnnotations = new CompositeAnnotations(parts);
                                    }
                                    second = new AnnotationsAttribute(secondAnnotations);
                                }
                            } else {
                                second = null;
                            }
                        } else {
                            if (second != null) {
                                Annotations firstAnnotations = first.annotations;
                                Annotations secondAnnotations = second.annotations;
                                if (firstAnnotations.isEmpty()) {
                                    firstAnnotations = secondAnnotations;
                                } else if (!secondAnnotations.isEmpty()) {
                                    Annotations[] parts = {firstAnnotations, secondAnnotations};
                                    firstAnnotations = new CompositeAnnotations(parts);
                                }
                                first = new AnnotationsAttribute(firstAnnotations);
                            }
                            second = first;
                        }
                        if (second != null) {
                            arrayList.add(second);
                        }
                    }
                    newAttr = MirrorModule.create(arrayList);
                }
            }
            newType = TypeReplacement.replace(newType, null, newAttr, 1);
        }
        return new TypeProjectionImpl(mergedVariance, newType);
    }

    /**
     * Expands every argument of typeBase against the constructor parameter at the same index, one
     * level deeper, and swaps the results into the type. Each argument needs a matching
     * constructor parameter.
     */
    public TypeBase expandArguments(TypeBase typeBase, ExpansionContext typeAttr, int i) {
        TypeConstructor constructor = typeBase.getConstructor();
        Iterable processed = typeBase.getArguments();
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(processed, 10));
        int index = 0;
        for (Object current : processed) {
            int itemIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TypeProjection argument = (TypeProjection) current;
            TypeProjection expanded = expandTypeProjection(argument, typeAttr, (TypeParameter) constructor.getParameters().get(index), i + 1);
            // A non-star result keeps the nullability of the argument as written, whatever the
            // expansion produced.
            if (!expanded.isStarProjection()) {
                expanded = new TypeProjectionImpl(expanded.getProjectionKind(), TypeHelpers.makeTypeNullableAs(expanded.getType(), argument.getType().isNullable()));
            }
            arrayList.add(expanded);
            index = itemIndex;
        }
        // Mode 2 replaces the argument list and passes no attributes.
        return TypeReplacement.replace(typeBase, arrayList, null, 2);
    }
}
