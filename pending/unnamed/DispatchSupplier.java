/*
 * Wraps one deferred computation as a no-argument function whose work is picked by an integer
 * selector, with captured acting as the receiver and argument as the input. Each call to invoke
 * switches on the selector and reads only the three final fields, so the same instance can be
 * invoked repeatedly and recomputes its result every time. Selector values 0 through 18 each have
 * their own branch; any other value reads a value through a deserializer held by captured.
 * Branches cast captured and argument to the types they need, so the creator must pair each
 * selector with matching objects.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Lambda with arity zero, so callers treat it as a function with no parameters whose
 * inputs are fixed at construction.
 */
public final class DispatchSupplier extends Lambda implements Invocable {
    /**
     * Fixed at construction; it alone decides which branch of invoke runs.
     */
    public final int selector;
    public final Object captured;
    public final Object argument;

    /**
     * Note the parameter order (captured, argument, selector) differs from the field declaration
     * order.
     */
    public DispatchSupplier(Object captured, Object argument, int selector) {
        super(0);
        this.selector = selector;
        this.captured = captured;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Calls to getClass on a value in the branches below only force a NullPointerException
        // when that value is null; their results are unused.
        switch (selector) {
            // Builds a constructor descriptor specialised to the containing class's target type,
            // or returns null when the class has no target.
            case 18: {
                Object companion = ConstructorDescriptorImpl.PLACEHOLDER;
                ConstructorDescriptorImpl thiz = (ConstructorDescriptorImpl) captured;
                ClassDescriptorBase containing = thiz.classDescriptor;
                Storage storage = thiz.storage;
                ClassDescriptorBase source = thiz.classDescriptor;
                CallableNode symbol = (CallableNode) argument;
                Annotations annotations = symbol.getAnnotations();
                int classKind = symbol.getKind();
                if (classKind == 0) throw null;
                Lockable module = ((DescriptorCore) containing).getLockable();
                module.getClass();

                // The new descriptor is created before substitution is known; it is only
                // initialised, and only returned, when a substitution key exists.
                InitializableDescriptor constructor = new ConstructorDescriptorImpl(
                        storage, source, symbol, thiz, annotations, classKind, module);
                ConstructorDescriptorImpl.PLACEHOLDER.getClass();

                SubstitutionKey typeSubstitutionKey;
                // A null target means there is nothing to substitute against, so the key stays
                // null and the branch returns null.
                if (containing.getTarget() == null) {
                    typeSubstitutionKey = null;
                } else {
                    typeSubstitutionKey = SubstitutionKey.of(containing.getTargetType());
                }

                TypeSubstitution substituted = null;
                DeclarationNode result = null;
                // When the key exists, result is first set to the substituted dispatch
                // substitution but is always overwritten by the initialised constructor below.
                if (typeSubstitutionKey != null) {
                    TypeSubstitution receiver = symbol.substitution;
                    if (receiver != null) {
                        substituted = receiver.substitute(typeSubstitutionKey);
                        result = substituted;
                    }

                    Iterable substitutions = symbol.getSubstitutions();
                    substitutions.getClass();
                    // collectionSizeOrDefault presizes to the iterable's size when it is a
                    // Collection and to 10 otherwise; this sizing idiom recurs in later branches.
                    ArrayList substitutedList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(substitutions, 10));
                    for (TypeSubstitution element : (Iterable<TypeSubstitution>) substitutions) {
                        substitutedList.add(element.substitute(typeSubstitutionKey));
                    }

                    List typeParameters = containing.getTypeParameters();
                    List parameters = thiz.getParameters();
                    SimpleType returnType = thiz.returnType;
                    returnType.getClass();

                    // Reuses the original constructor's value parameters and return type, takes
                    // its type parameters from the containing class, and passes the containing
                    // class's visibility.
                    constructor.initialize(
                            null,
                            substituted,
                            substitutedList,
                            typeParameters,
                            parameters,
                            returnType,
                            1,
                            containing.visibility);
                    result = constructor;
                }

                return result;
            }
            // Maps every supertype through the given substitution, keeping order; a null supertype
            // list yields an empty list rather than failing.
            case 17: {
                Iterable types = EmptyList.INSTANCE;
                Iterable value = (List) ((SupertypeHolder) captured).supertypes.getValue();
                if (value != null) {
                    types = value;
                }
                Substitution substitution = (Substitution) argument;
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(types, 10));
                for (SubstitutableType type : (Iterable<SubstitutableType>) types) {
                    list.add(type.replace(substitution));
                }
                return list;
            }
            // Returns the lazily computed type cast to SimpleType; the substitution is only
            // checked for null and is not applied.
            case 16: {
                Substitution substitution = (Substitution) captured;
                TypeValue type = (TypeValue) ((NonNullLazy) argument).compute.invoke();
                substitution.getClass();
                type.getClass();
                return (SimpleType) type;
            }
            // Only checks that the class resolver and the owner's qualified name are non-null,
            // then returns null.
            case 15: {
                ClassResolver classResolver = ((ComponentContainer) ((AsyncResultService) captured).components).classResolver;
                QualifiedName qualifiedName = ((ImportContext) argument).owner.qualifiedName;
                classResolver.getClass();
                qualifiedName.getClass();
                return null;
            }
            // Turns the declaration's type parameters into projection results, returning an empty
            // list when there are none.
            case 14: {
                Object properties = PackageFragment.PROPERTIES;
                AsyncResultService context = ((LazyPackageFragmentProvider) captured).context;
                FqNameRef fqName = (FqNameRef) argument;
                return new PackageFragment(context, fqName);
            }
            case 13: {
                Iterable result = EmptyList.INSTANCE;
                int index = 0;
                TypeDescriptor thiz2 = (TypeDescriptor) captured;
                List typeParameters2 = thiz2.declaration.getParameters();

                if (!typeParameters2.isEmpty()) {
                    // One lazily computed projection holder is shared by every parameter callback;
                    // PUBLICATION mode lets concurrent first calls compute it and keeps one
                    // published result.
                    LazyParams projections = new LazyParams(thiz2, 0);
                    Serializer argProjection = FailCounterKt.lazy(LazyMode.PUBLICATION, projections);
                    Invocable callback = (Invocable) argument;
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(typeParameters2, 10));

                    // index tracks the parameter position handed to each callback; for parameters
                    // [star, T, U], T gets index 1 and U gets index 2.
                    for (Object item : typeParameters2) {
                        int nextIndex = index + 1;
                        // Guards against the position counter wrapping to a negative value after
                        // overflow.
                        if (index < 0) {
                            ArrayUtils.checkIndexOverflow();
                            throw null;
                        }
                        Projection projection = (Projection) item;
                        ProjectionResult projected;
                        // Star projections map straight to the shared STAR result and need no type
                        // descriptor.
                        if (projection.isStar()) {
                            projected = ProjectionResult.STAR;
                        } else {
                            Object properties = TypeDescriptor.PROPERTIES;
                            SimpleType type = projection.getType();
                            type.getClass();
                            // A per-parameter callback is attached only when the caller supplied
                            // one; otherwise the descriptor is built without it.
                            ParamCallback paramCallback = callback == null
                                    ? null
                                    : new ParamCallback(thiz2, index, argProjection);
                            TypeDescriptor descriptor = new TypeDescriptor(type, paramCallback);
                            // Variance index 0 becomes an invariant projection, 1 an IN projection
                            // and 2 an OUT projection; any other index fails.
                            int variance = ResponseUtils.toVarianceIndex(projection.getVariance());
                            if (variance != 0) {
                                if (variance != 1) {
                                    if (variance != 2) {
                                        Unreachable.fail();
                                        return null;
                                    }
                                    Object star = ProjectionResult.STAR;
                                    projected = new ProjectionResult(Variance.OUT, descriptor);
                                } else {
                                    Object star = ProjectionResult.STAR;
                                    projected = new ProjectionResult(Variance.IN, descriptor);
                                }
                            } else {
                                ProjectionResult star = ProjectionResult.STAR;
                                projected = Projections.invariant(descriptor);
                            }
                        }
                        list.add(projected);
                        index = nextIndex;
                    }
                    result = list;
                }

                return result;
            }
            // Resolves exactly one function in the scope by name and JVM descriptor, using the
            // constructors when the name is "<init>".
            case 12: {
                FunctionHolder thiz3 = (FunctionHolder) captured;
                FunctionScope scope = thiz3.scope;
                String name = (String) argument;
                String jvmSignature = thiz3.jvmSignature;

                scope.getClass();
                jvmSignature.getClass();

                Iterable candidates = name.equals("<init>")
                        ? CollectionsKt.asList(scope.getConstructors())
                        : scope.getContributedFunctions(Name.identifier(name));

                ArrayList resolved = new ArrayList<>();
                // Keeps candidates whose mapped JVM descriptor string equals the stored signature
                // exactly.
                for (Object candidate : candidates) {
                    if (Intrinsics.areEqual(
                            SignatureMapper.mapToJvm((CallableMember) candidate).getDescriptor(),
                            jvmSignature)) {
                        resolved.add(candidate);
                    }
                }

                // Zero matches and several matches both fail, so overloads sharing a descriptor
                // are reported rather than picked arbitrarily.
                if (resolved.size() != 1) {
                    String functionsString = CollectionsKt.joinToString(
                            candidates,
                            "\n",
                            null,
                            null,
                            MemberRenderer.RENDERER,
                            30);

                    // An empty rendering, as when the scope has no candidates, yields the text "
                    // no members found"; otherwise the list starts on a new line.
                    String functionsAsString = (functionsString.length() == 0)
                            ? " no members found"
                            : "\n".concat(functionsString);

                    // For example, name "foo" with signature "()V" and no candidates gives
                    // "Function 'foo' (JVM signature: ()V) not resolved in <scope>: no members
                    // found".
                    String message = "Function '" + name + "' (JVM signature: " + jvmSignature + ") not resolved in " + scope + ':' + functionsAsString;
                    throw new ValidationException(message);
                }
                return (CallableMember) CollectionsKt.single(resolved);
            }
            // Creates a child module builder for the given unit that shares the parent's
            // components, scope, type serializer, declaration and container type.
            case 11: {
                ModuleBuilder thiz4 = (ModuleBuilder) captured;
                AbstractDescriptor unit = (AbstractDescriptor) argument;
                Object properties = ModuleBuilder.PROPERTIES;
                AsyncResultService moduleContext = thiz4.context;
                ComponentContainer components = (ComponentContainer) moduleContext.components;

                // A new container is constructed from every component of the parent's container,
                // in the same order, so the child sees the same services.
                ComponentContainer c = new ComponentContainer(
                        components.storage,
                        components.classResolver,
                        components.classSource,
                        components.configuration,
                        components.processOutput,
                        components.provider,
                        components.subtypeChecker,
                        components.mediaParser,
                        components.processOutputB,
                        components.codec,
                        components.processOutputC,
                        components.platform,
                        components.processOutputD,
                        components.lookup,
                        components.tracker,
                        components.resolver,
                        components.mediaParserB,
                        components.subtypeCheckerB,
                        components.subtypeCheckerC,
                        components.settings,
                        components.counter,
                        components.deviceHelper
                );
                AsyncResultService context = new AsyncResultService(
                        c,
                        (ModuleScope) moduleContext.scope,
                        (Serializer) moduleContext.typeSerializer);
                DeclarationDescriptor declaration = thiz4.getDeclaration();
                declaration.getClass();
                ClassRef containerType = thiz4.classRef;
                return new ModuleBuilder(context, declaration, containerType, unit);
            }
            // Builds a result from the holder's declaration source, the shared scheduler and a
            // client over the given storage and that same source.
            case 10: {
                ProviderHolder providerHolder = (ProviderHolder) captured;
                DeclarationSource bytes = providerHolder.getHolder().source;
                DescriptorHolder.DESCRIPTOR.getClass();

                Scheduler source = DescriptorHolder.SCHEDULER;

                Storage storage = (Storage) argument;
                DeclarationSource holderSource = providerHolder.getHolder().source;
                return ContinuationIntercepts.create(bytes, source, new SpeedTestClient(storage, holderSource)).build();
            }
            // Creates a provider holder for the source's declaration source and the given storage,
            // with a factory callback bound to the source.
            case 9: {
                Object properties = ProviderHolder.PROPERTIES;
                SourceOwner thiz5 = (ProviderSource) captured;
                DeclarationSource bytes2 = thiz5.getSource();
                bytes2.getClass();
                Storage storage = (Storage) argument;

                Factory callback = new Factory(thiz5, 13);
                return new ProviderHolder(bytes2, storage, callback);
            }
            // Produces a member builder for the holder's source, using a descriptor from the
            // holder's factory and the fixed NAME.
            case 8: {
                DescriptorHolder holder = (DescriptorHolder) captured;
                Function1 condition = holder.descriptorFactory;
                DeclarationSource source = holder.source;

                DeclarationDescriptor descriptor = (DeclarationDescriptor) condition.invoke(source);

                Name name = DescriptorHolder.NAME;
                // Takes a list snapshot of the source's members at this moment, so later additions
                // are not seen by the builder.
                List members = CollectionsKt.toList(source.members.getAll());

                Storage storage = (Storage) argument;
                MemberBuilder builder = new MemberBuilder(descriptor, name, 4, 2, members, storage);
                // Initialised with an empty set and a null last argument, binding an initializer
                // to the same storage and builder.
                builder.initialize(new Initializer(storage, builder), EmptySet.INSTANCE, null);
                return builder;
            }
            // Maps each alias name declared on elements to that element's index, rejecting any
            // alias already taken.
            case 7: {
                DescriptorInfo thiz6 = (DescriptorInfo) captured;
                JsonParser parser = (JsonParser) argument;
                Map names = new LinkedHashMap<>();
                ParserContext context = parser.context;
                IdValidator.validate(parser, thiz6);

                int count = thiz6.count();
                for (int index = 0; index < count; index++) {
                    // Only the first AliasAnnotation on an element is used; further alias
                    // annotations on the same element are ignored.
                    Iterable annotations = thiz6.getElementAnnotations(index);

                    ArrayList aliases = new ArrayList<>();
                    for (Object annotation : annotations) {
                        if (annotation instanceof AliasAnnotation) {
                            aliases.add(annotation);
                        }
                    }

                    AliasAnnotation alias = (AliasAnnotation) CollectionsKt.firstOrNull(aliases);
                    if (alias != null) {
                        String[] aliasNames = alias.names();
                        if (aliasNames != null) {
                            for (String aliasName : aliasNames) {
                                String kind;
                                // The element kind only changes wording in the error message:
                                // "enum value" for enum classes, "property" otherwise.
                                if (Intrinsics.areEqual(thiz6.getKind(), ClassKind.ENUM_CLASS)) {
                                    kind = "enum value";
                                } else {
                                    kind = "property";
                                }

                                // A name repeated within one element also fails; for example,
                                // element 0 with alias "a" and element 2 with alias "a" throws
                                // naming elements 0 and 2.
                                if (names.containsKey(aliasName)) {
                                    String message = "The suggested name '" + aliasName + "' for " + kind + " " + thiz6.getElementName(index)
                                            + " is already one of the names for " + kind + " "
                                            + thiz6.getElementName(((Number) MapsHelper.getValue(names, aliasName)).intValue()) + " in " + thiz6;
                                    throw new InvalidDataException(message);
                                }
                                names.put(aliasName, index);
                            }
                        }
                    }
                }
                // Returns the shared EMPTY value when no aliases exist; otherwise the
                // insertion-ordered map.
                return names.isEmpty() ? ErrorCodes.EMPTY : names;
            }
            // Looks up the argument's element through the container's lookup service and returns
            // the built result, failing if it is null.
            case 6: {
                LookupResult result = ((ComponentContainer) ((AsyncResultService) captured).components).lookup.get().find(((TypedDeclaration) argument).element).build();
                result.getClass();
                return result;
            }
            // Fills a name sink sized to the number of enum constants with each constant's name,
            // in array order, always passing false.
            case 5: {
                EnumHolder holder = (EnumHolder) captured;
                String name = (String) argument;
                Enum[] values = holder.values;
                int length = values.length;
                NameSink sink = new NameSinkImpl(name, length);
                for (Enum value : values) {
                    sink.add(value.name(), false);
                }
                return sink;
            }
            // Resolves all values for the stored target against the given value parameters through
            // the module resolver, returned as a list view.
            case 4: {
                MemberContext thiz8 = (MemberContext) captured;
                return CollectionsKt.asList(thiz8.context.module.resolver.resolveAll(thiz8.target, (ValueParameters) argument));
            }
            // Resolves the class key held by the value serializer against the given annotations.
            case 3: {
                AsyncResultService thiz9 = (AsyncResultService) captured;
                Annotations annotations = (Annotations) argument;
                thiz9.getClass();
                annotations.getClass();
                return ((ComponentContainer) thiz9.components).resolver.resolve((ClassKey) ((Serializer) thiz9.valueSerializer).getValue(), annotations);
            }
            // Same resolution as selector 3, but reads the annotations from an annotated argument.
            case 2: {
                AsyncResultService thiz11 = (AsyncResultService) captured;
                Annotations annotations = ((Annotated) argument).getAnnotations();
                thiz11.getClass();
                annotations.getClass();
                return ((ComponentContainer) thiz11.components).resolver.resolve((ClassKey) ((Serializer) thiz11.valueSerializer).getValue(), annotations);
            }
            // Applies the provider's primary function to the cache key and wraps the loaded value.
            case 1: {
                LoadedValue declaration = (LoadedValue) ((Function1) ((DashboardDataProvider) captured).primary).invoke((CacheKey) argument);
                return new ValueWrapper(declaration);
            }
            // Renders an annotation as text: "@" plus the class's canonical name, then the
            // argument map's entries joined with ", " inside parentheses, so an empty map gives
            // "@p.A()".
            case 0: {
                Class annotationClass = (Class) captured;
                Map values = (Map) argument;
                StringBuilder builder = new StringBuilder();
                builder.append('@');
                builder.append(annotationClass.getCanonicalName());
                CollectionsKt.joinTo(values.entrySet(), builder, ", ", "(", ")", EntryRenderers.ANNOTATION_ARGUMENT, 48);
                return builder.toString();
            }
            // Any selector outside 0 to 18 reads the protobuf message through the owner's
            // deserializer using the holder's key.
            default: {
                DeserializerHolder see = ((ValueHolder) captured).holder;
                return see.owner.deserializer.readValue((ProtoMessage) argument, see.key);
            }
        }
    }
}
