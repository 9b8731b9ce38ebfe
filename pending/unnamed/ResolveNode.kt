/*
 * Implements one tagged class whose integer kind picks its role and whose two untyped slots, first
 * and second, hold whatever that role needs; each method casts the slots to the types it expects.
 * Kinds 22 to 26 form configuration-resolution values: results, values with paths, path chains
 * linked through second, and sources. The static helpers and pushParent build new nodes instead of
 * changing existing ones. Other kinds hold annotation-loading pairs (a kind-1 protocol node whose
 * second is a kind-2 module node), a string and qualified-name table, serializer caches, a
 * lock-file path, a database opener wrapping another opener, or an extension iterator used for
 * writing. Each method works only on a node built by the matching constructor, because a wrong
 * slot type fails its cast.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.garmevel.core.database.TrafficDao
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/**
 * Multi-purpose node whose meaning depends on [kind]: resolve results and paths,
 * annotation loading, type-system queries, database opening and goform reads/writes.
 */
@Suppress("UNCHECKED_CAST")
class ResolveNode : AnnotationLoader, ConnectionOpener, TypeSystemContext, ClassDataFinder, NameTable,
    SerializerLookup, ConfigModifier, TypeCheckerContext {

    /**
     * Fixed at construction. toString switches on 22 to 26, cachedSerializer tells 5 apart from
     * the rest, and the single-int constructor treats 21 specially.
     */
    @JvmField
    val kind: Int

    /**
     * Primary slot. For example, it holds the root ConfigObject for kind 26, the key Stack for
     * kind 21, the SerializerProtocol for kind 1 and the ".lck" path for kind 11.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot. In a kind-23 path node it links to the next node toward the root, so a chain
     * reads from the innermost object outward. In a kind-11 lock it holds the open channel, or
     * null while unlocked.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 12 writer state: first keeps the iterator over the message's extension entries, and
     * second keeps the entry that writeUntil will write next.
     */
    constructor(message: ExtendableMessage) {
        kind = 12
        val extensions = message.extensions
        val iterator = extensions.fields.entries.iterator()
        first = iterator
        // Loading the first entry now lets writeUntil test its field number before advancing. With
        // no extensions, second stays null and writeUntil returns at once.
        if (iterator.hasNext()) {
            second = iterator.next()
        }
    }

    companion object {
        /**
         * Resolves obj under a context narrowed to path, then walks path inside the resolved
         * object. It returns a kind-24 node: its first is a kind-22 result holding the restored
         * context and the found value, and its second is the chain of visited objects from
         * lookupPath. If resolution gives a non-object, it calls Failures.resolvedToNonObject and
         * returns null if that call returns.
         */
        @JvmStatic
        fun findInObject(obj: ConfigObject, context: ResolveContext, path: ConfigPath?): ResolveNode? {
            if (ConfigTrace.isEnabled()) {
                ConfigTrace.trace("*** finding '$path' in $obj")
            }
            // Saves the caller's child restriction so it can be put back once resolution under the
            // narrower path restriction is done.
            val restriction = context.restrictToChild as ConfigPath?
            val partial = context.restrict(path).resolve(obj, ResolveNode(obj))
            val newContext = (partial.first as ResolveContext).restrict(restriction)
            val value = partial.second as ConfigValue?
            if (value is ConfigObject) {
                val found: ResolveNode
                try {
                    // A NotResolvedException raised during the walk is rethrown through
                    // ConfigTrace.improveNotResolved, which also receives the path.
                    found = lookupPath(value, path!!, null)
                } catch (e: NotResolvedException) {
                    throw ConfigTrace.improveNotResolved(path, e)
                }
                val foundValue = found.first as ConfigValue?
                return ResolveNode(24, ResolveNode(22, newContext, foundValue), found.second as ResolveNode?)
            }
            Failures.resolvedToNonObject("resolved object to non-object ", obj, " to ", partial)
            return null
        }

        @JvmStatic
        fun lookupPath(obj: ConfigObject, path: ConfigPath, parent: ResolveNode?): ResolveNode {
            val key = path.first
            val rest = path.remainder
            if (ConfigTrace.isEnabled()) {
                ConfigTrace.trace("*** looking up '$key' in $obj")
            }
            val value = obj.peek(key)
            // Each level records the object being searched, linked to the caller's chain; a null
            // parent makes this object the chain's root entry.
            val node = if (parent == null) {
                ResolveNode(23, obj, null)
            } else {
                ResolveNode(23, obj, parent)
            }
            // The last key has been reached, so whatever peek returned is the value, including
            // null.
            if (rest == null) {
                return ResolveNode(25, value, node)
            }
            if (value is ConfigObject) {
                return lookupPath(value, rest, node)
            }
            return ResolveNode(25, null, node)
        }

        @JvmStatic
        fun replace(list: ResolveNode, old: Container, replacement: ConfigValue?): ResolveNode? {
            val rest = list.second as ResolveNode?
            val top = list.first as Container
            // An identity check: old must be exactly the head object, and any other object
            // triggers a BugException.
            if (top !== old) {
                throw BugException(
                    "Can only replace() the top node we're resolving; had " + top + " on top and tried to replace " +
                        old + " overall list was " + list,
                    null,
                )
            }
            // A null parentNode means the head is the root, so no ancestors need rewriting.
            val parentNode: Container? = if (rest == null) null else rest.first as Container?
            if (replacement != null && replacement is Container) {
                if (parentNode == null) {
                    return ResolveNode(23, replacement as Container, null)
                }
                val newRest = replace(rest!!, parentNode, parentNode.replaceChild(old as ConfigValue, replacement))
                // A null newRest means the rewritten ancestors ended in a non-container at the
                // root, so the replacement is kept as a chain of its own.
                if (newRest != null) {
                    return ResolveNode(23, replacement as Container, newRest)
                }
                return ResolveNode(23, replacement as Container, null)
            }
            if (parentNode == null) {
                return null
            }
            return replace(rest!!, parentNode, parentNode.replaceChild(old as ConfigValue, null))
        }
    }

    /**
     * Returns a new empty list for function protos and for property protos whose callable-kind
     * ordinal is 1, 2 or 3. Other protos go to Errors.unknownMessage and give null. A property
     * with any other ordinal throws.
     */
    override fun loadReceiverAnnotations(container: ProtoContainer, proto: ProtoMessage, kind: Int): List<LoadedAnnotation>? {
        if (proto !is FunctionProto) {
            if (proto !is PropertyProto) {
                Errors.unknownMessage(proto, "Unknown message: ")
                return null
            }
            val ordinal = CallableKinds.ordinal(kind)
            if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                // The message names the raw kind value (1 to 4), not the ordinal that failed the
                // check; any other value prints as the text null.
                val kindName = when (kind) {
                    1 -> "FUNCTION"
                    2 -> "PROPERTY"
                    3 -> "PROPERTY_GETTER"
                    4 -> "PROPERTY_SETTER"
                    else -> "null"
                }
                throw IllegalStateException(
                    "Unsupported callable kind with property proto for receiver annotations: ".plus(kindName)
                )
            }
        }
        return ArrayList(0)
    }

    /**
     * Builds the flexible type through TypeSystemOps, which receives this node as the type-system
     * context.
     */
    override fun createFlexibleType(lowerBound: SimpleTypeMarker, upperBound: SimpleTypeMarker): ConcreteType =
        TypeSystemOps.createFlexibleType(this, lowerBound, upperBound)

    override fun captureStatus(type: CapturedMarker): Int = TypeSystemOps.captureStatus(type)

    override fun makeDefinitelyNotNullOrNotNull(type: TypeMarker): TypeMarker =
        TypeSystemOps.makeDefinitelyNotNullOrNotNull(this, type)

    /**
     * Reads the parameter-annotation extension with the kind-1 protocol in first. Each annotation
     * is converted by the kind-2 loader in second, with names taken from the container's resolver.
     * A missing extension gives an empty list.
     */
    override fun loadValueParameterAnnotations(
        container: ProtoContainer,
        callable: ProtoMessage,
        kind: Int,
        parameterIndex: Int,
        proto: ValueParameterProto,
    ): List<LoadedAnnotation> {
        val annotations = proto.getExtension((first as SerializerProtocol).parameterAnnotation) as List<AnnotationProto>?
            ?: emptyList()
        return annotations.map { (second as ResolveNode).loadAnnotation(it, container.nameResolver) }
    }

    override fun asDefinitelyNotNullType(type: SimpleTypeMarker): NotNullType? = TypeSystemOps.asDefinitelyNotNullType(type)

    override fun originalOf(type: NotNullType): PlainType = type.original

    /**
     * True only when asSimpleType gives a type and that type is definitely-not-null; when
     * asSimpleType gives null, the answer is false.
     */
    override fun isDefinitelyNotNullType(type: TypeMarker): Boolean {
        val simple = TypeSystemOps.asSimpleType(type)
        return (if (simple != null) TypeSystemOps.asDefinitelyNotNullType(simple) else null) != null
    }

    override fun checkStubType(type: SimpleTypeMarker) {
        TypeSystemOps.isStubType(type)
    }

    /**
     * Passes this node as context so that TypeSystemOps can call back into the other overrides.
     */
    override fun supertypePolicy(type: SimpleTypeMarker): SupertypePolicy = TypeSystemOps.supertypePolicy(this, type)

    /**
     * Same pattern as the other annotation loaders, but names come from the given table rather
     * than from a container. The result list is sized to the annotation count.
     */
    override fun loadTypeAnnotations(proto: TypeProto, names: NameTable): ArrayList<LoadedAnnotation> {
        val annotations = proto.getExtension((first as SerializerProtocol).typeAnnotation) as List<AnnotationProto>?
            ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) { (second as ResolveNode).loadAnnotation(it, names) }
    }

    /**
     * Kind 21 path builder. Pushes every key of path onto the stack in first, left to right, as
     * long as result() has not cached a path in second. After that, an append goes to
     * Failures.bug. Example: appending a.b and then c leaves the stack a, b, c with c on top.
     */
    fun appendPath(path: ConfigPath) {
        if (second as ConfigPath? == null) {
            var key = path.first
            var rest = path.remainder
            // Walks the linked path: push the current key, stop when no remainder is left,
            // otherwise step to the remainder's head.
            while (true) {
                (first as Stack<String>).push(key)
                if (rest == null) {
                    return
                }
                key = rest.first
                rest = rest.remainder
            }
        }
        Failures.bug("Adding to PathBuilder after getting result", null)
    }

    override fun withNullability(type: SimpleTypeMarker, nullable: Boolean): PlainType =
        TypeSystemOps.withNullability(type, nullable)

    override fun getVariance(argument: TypeArgMarker): Int = TypeSystemOps.getVariance(argument)

    /**
     * Returns null when the property has no compile-time-value extension. Otherwise it resolves
     * the value against expectedType with the kind-2 loader in second, using the container's
     * names.
     */
    override fun loadPropertyConstant(container: ProtoContainer, proto: PropertyProto, expectedType: TypeRef): ConstantValue<*>? {
        val value = ProtoExt.getExtensionOrNull(proto, (first as SerializerProtocol).compileTimeValue) as AnnotationValue?
            ?: return null
        return (second as ResolveNode).resolveValue(expectedType, value, container.nameResolver)
    }

    /**
     * Kind 2 loader. Resolves the class id across the module in first, with the MissingClasses in
     * second handling absent classes. Arguments are read only when the annotation has some, the
     * descriptor is not an error class, DescriptorKinds.hasKind(descriptor, 5) holds, and there is
     * exactly one constructor; otherwise the annotation has no arguments.
     */
    fun loadAnnotation(proto: AnnotationProto, names: NameTable): LoadedAnnotation {
        val classId = NameResolverOps.classIdOf(names, proto.id)
        val descriptor = Lookups.resolveClassAcross(first as ModuleRef, classId, second as MissingClasses)
        var arguments: Map<SimpleName, ConstantValue<*>> = emptyMap()
        if (proto.arguments.size != 0 && !ErrorTypes.isErrorClass(descriptor) && DescriptorKinds.hasKind(descriptor, 5)) {
            val constructor = descriptor.getConstructors().singleOrNull()
            if (constructor != null) {
                // Indexing parameters by name lets arguments match in any order; an argument whose
                // name matches no parameter becomes null and is dropped by mapNotNull.
                val parameters = constructor.valueParameters.associateBy { it.getName() }
                // toMap keeps the last pair when two arguments carry the same name.
                arguments = proto.arguments.mapNotNull { argument ->
                    val parameter: VariableDesc? = parameters[SimpleName.identifier(names.getString(argument.nameId))]
                    if (parameter != null) {
                        val name = SimpleName.identifier(names.getString(argument.nameId))
                        val type = parameter.getType()
                        val value = argument.value
                        val constant = resolveValue(type, value, names)
                        // A resolved value whose type does not fit the parameter is not dropped;
                        // it becomes an ErrorConstant that records both types.
                        val checked = constant.takeIf { matchesExpectedType(it, type, value) }
                            ?: ErrorConstant("Unexpected argument value: actual type " + value.type + " != expected type " + type)
                        Pair(name, checked)
                    } else {
                        null
                    }
                }.toMap()
            }
        }
        return LoadedAnnotation(descriptor.defaultType(), arguments, Sources.NONE)
    }

    override fun loadTypeParameterAnnotations(proto: TypeParameterProto, names: NameTable): ArrayList<LoadedAnnotation> {
        val annotations = proto.getExtension((first as SerializerProtocol).typeParameterAnnotation) as List<AnnotationProto>?
            ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) { (second as ResolveNode).loadAnnotation(it, names) }
    }

    /**
     * Checks a resolved constant against the expected parameter type. CLASS values match when the
     * expected type has no class descriptor or is the KClass-named class. ARRAY values need an
     * ArrayConstant of equal length whose elements each match the array's element type, checked
     * recursively. Every other tag compares constant.getType(module) with expectedType by
     * equality.
     */
    fun matchesExpectedType(constant: ConstantValue<*>, expectedType: TypeRef, value: AnnotationValue): Boolean {
        val module = first as ModuleRef
        when (value.type) {
            ValueType.CLASS -> {
                // The as? with return true means an expected type without a class descriptor
                // accepts any class literal.
                val descriptor = expectedType.constructor().declarationDescriptor() as? ClassDesc ?: return true
                return BuiltinTypes.isClassWithFqName(descriptor, KnownNames.kClassName)
            }
            ValueType.ARRAY -> {
                if (constant is ArrayConstant) {
                    val elements = constant.value as List<*>
                    if (elements.size == value.arrayElements.size) {
                        val elementType = module.builtIns().arrayElementType(expectedType)
                        // all stops at the first element that does not match, so one bad element
                        // makes the whole array fail.
                        return elements.indices.all { index ->
                            matchesExpectedType(
                                elements[index] as ConstantValue<*>,
                                elementType,
                                value.arrayElements[index] as AnnotationValue,
                            )
                        }
                    }
                }
                // Reached only when the constant is not an ArrayConstant or the lengths differ; if
                // Failures.stateWith returns, the check fails with false.
                Failures.stateWith(
                    constant,
                    "Deserialized ArrayValue should have the same number of elements as the original array value: ",
                )
                return false
            }
            else -> return constant.getType(module) == expectedType
        }
    }

    override fun loadEnumEntryAnnotations(container: ProtoContainer, proto: EnumEntryProto): List<LoadedAnnotation> {
        val annotations = proto.getExtension((first as SerializerProtocol).enumEntryAnnotation) as List<AnnotationProto>?
            ?: emptyList()
        return annotations.map { (second as ResolveNode).loadAnnotation(it, container.nameResolver) }
    }

    /**
     * Kind 18 names: joins package parts with slashes and class parts with dots. Example: package
     * parts com, example and class parts Outer, Inner give com/example/Outer.Inner. With no
     * package parts, the result is just Outer.Inner.
     */
    override fun getQualifiedClassName(index: Int): String {
        val parts = traverse(index)
        val packageParts = parts.first
        val className = parts.second.joinToString(".")
        if (packageParts.isEmpty()) {
            return className
        }
        return packageParts.joinToString("/") + "/" + className
    }

    override fun isClassType(type: SimpleTypeMarker): Boolean =
        TypeSystemOps.isClassTypeConstructor(TypeSystemOps.typeConstructor(type))

    /**
     * Records type enhancements for one method. The block fills a SignatureBuilder, and the key
     * becomes className.name(params)return, with each parameter descriptor mapped by
     * DescriptorMapper.mapper. A return type longer than one character is wrapped as L...; while a
     * single-character one such as V stays as it is. Example: class C, name get, return
     * java/lang/Object gives C.get()Ljava/lang/Object;.
     */
    fun method(name: String, block: (SignatureBuilder) -> Unit) {
        val signatures = (second as SignatureCollector).signatures
        val builder = SignatureBuilder(this, name)
        block(builder)
        val className = first as String
        val parameters = builder.parameters
        val parameterDescriptors = parameters.map { it.first as String }
        val returnType = builder.returnType.first as String
        val signature = className + '.' + (
            name + '(' + parameterDescriptors.joinToString("", transform = DescriptorMapper.mapper) + ')' +
                (if (returnType.length > 1) "L$returnType;" else returnType)
            )
        val returnQualifiers = builder.returnType.second as TypeQualifiers
        val parameterQualifiers = parameters.map { it.second as TypeQualifiers }
        // A later call producing the same signature string overwrites the earlier enhancement.
        signatures[signature] = TypeEnhancement(returnQualifiers, parameterQualifiers)
    }

    override fun unwrapType(type: TypeMarker): ConcreteType = TypeSystemOps.unwrapType(type)

    /**
     * Memoizes a serializer per class and per type-argument list, storing the Result so a failure
     * is cached as well as a success. Kind 5 keeps per-class caches in PerClassCache slots; any
     * other kind uses a ConcurrentHashMap keyed by Java class.
     */
    fun cachedSerializer(key: KClass<*>, types: List<KType>): Result<Serializer?> {
        when (kind) {
            5 -> {
                val slot = (second as PerClassCache).get(key.java) as SoftSlot
                val stored = slot.reference.get()
                // If the slot's reference is empty, getOrSet installs a new ParametrizedCache and
                // the code uses that.
                val cache = (stored ?: slot.getOrSet { ParametrizedCache() }) as ParametrizedCache
                // Each KType is wrapped in a TypeKey so the list can serve as the cache key.
                val keys = types.map { TypeKey(it) }
                return cache.entries.getOrPut(keys) {
                    // runCatching turns an exception from the factory into a failed Result, which
                    // is stored like any other value.
                    runCatching { (first as (KClass<*>, List<KType>) -> Serializer?).invoke(key, types) }
                }
            }
            else -> {
                val caches = second as ConcurrentHashMap<Class<*>, ParametrizedCache>
                val clazz = key.java
                // Kotlin's getOrPut on a ConcurrentMap keeps whichever cache was stored first, so
                // racing callers share a single ParametrizedCache.
                val cache = caches.getOrPut(clazz) { ParametrizedCache() }
                val keys = types.map { TypeKey(it) }
                return cache.entries.getOrPut(keys) {
                    runCatching { (first as (KClass<*>, List<KType>) -> Serializer?).invoke(key, types) }
                }
            }
        }
    }

    override fun normalizedSimple(type: SimpleTypeMarker): PlainType = TypeSystemOps.normalizedSimple(type)

    /**
     * Kind 9 only: reaches the modem client through the services in first.
     */
    fun modemClient(): ModemClient = (first as DashboardServices).modem.client

    override fun typeOfArgument(argument: TypeArgMarker): ConcreteType = TypeSystemOps.typeOfArgument(argument)

    @Throws(IOException::class)
    fun lock() {
        val path = first as String
        if ((second as FileChannel?) == null) {
            try {
                val file = File(path)
                val parentFile = file.parentFile
                parentFile?.mkdirs()
                val channel = FileOutputStream(file).channel
                // second is set before lock() is called, so the catch block can close the channel
                // when locking fails.
                second = channel
                channel?.lock()
            } catch (e: Throwable) {
                (second as FileChannel?)?.close()
                second = null
                throw IllegalStateException("Unable to lock file: '$path'.", e)
            }
        }
    }

    override fun parametersCount(constructor: TypeCtorMarker): Int = TypeSystemOps.parametersCount(constructor)

    /**
     * Looks up a substitution in up to three steps. First it uses the full path relative to the
     * root in first. If no value is found and prefixLength is positive, it tries again with the
     * first prefixLength keys removed, using the context from the first attempt. If there is still
     * no value, it searches the system-environment object with the caller's context. Example:
     * a.b.HOME with prefixLength 2 tries a.b.HOME, then HOME, then HOME in the environment.
     */
    fun lookupSubstitution(context: ResolveContext, substitution: SubstitutionExpression, prefixLength: Int): ResolveNode {
        if (ConfigTrace.isEnabled()) {
            ConfigTrace.traceIndented(context.depth(), "searching for $substitution")
        }
        if (ConfigTrace.isEnabled()) {
            ConfigTrace.traceIndented(context.depth(), "$substitution - looking up relative to file it occurred in")
        }
        var result = findInObject(first as ConfigObject, context, substitution.path)!!
        // A kind-22 result whose value is null means the path was not found, so the fallbacks run.
        if (((result.first as ResolveNode).second as ConfigValue?) == null) {
            var path: ConfigPath? = substitution.path
            var remaining = prefixLength
            // Drops up to prefixLength leading keys; the loop also stops early if the path runs
            // out first.
            while (path != null && remaining > 0) {
                remaining--
                path = path.remainder
            }
            if (prefixLength > 0) {
                if (ConfigTrace.isEnabled()) {
                    ConfigTrace.traceIndented(
                        ((result.first as ResolveNode).first as ResolveContext).depth(),
                        "$path - looking up relative to parent file",
                    )
                }
                result = findInObject(first as ConfigObject, (result.first as ResolveNode).first as ResolveContext, path)!!
            }
            val inner = result.first as ResolveNode
            // With prefixLength 0 this re-tests the first result, so the environment is then the
            // only fallback, searched with the full path.
            if ((inner.second as ConfigValue?) == null) {
                if (ConfigTrace.isEnabled()) {
                    ConfigTrace.traceIndented(
                        ((result.first as ResolveNode).first as ResolveContext).depth(),
                        "$path - looking up in system environment",
                    )
                }
                val environment: SimpleObject
                try {
                    // Reading the environment object can fail during static initialization, and
                    // that error is converted through ConfigErrors.
                    environment = SystemEnvironment.envObject
                } catch (e: ExceptionInInitializerError) {
                    throw ConfigErrors.fromInitializerError(e)
                }
                result = findInObject(environment, context, path)!!
            }
        }
        if (ConfigTrace.isEnabled()) {
            ConfigTrace.traceIndented(
                ((result.first as ResolveNode).first as ResolveContext).depth(),
                "resolved to $result",
            )
        }
        return result
    }

    override fun hasRecursiveBounds(parameter: TypeParamMarker, selfConstructor: TypeCtorMarker?): Boolean =
        TypeSystemOps.hasRecursiveBounds(parameter, selfConstructor)

    /**
     * Returns the flexible type's upper bound when there is one. Otherwise the type must be
     * simple, because the !! fails for a type that is neither simple nor flexible.
     */
    override fun upperBoundIfFlexible(type: TypeMarker): PlainType {
        val flexible = TypeSystemOps.asFlexibleType(type)
        if (flexible != null) {
            val upper = TypeSystemOps.upperBound(flexible)
            if (upper != null) {
                return upper
            }
        }
        val simple = TypeSystemOps.asSimpleType(type)
        return simple!!
    }

    fun pushParent(parent: Container): ResolveNode {
        // Kind 26 source. Returns a new source whose chain has parent on top, and the root stays
        // in first. With no chain yet, only the root itself (by identity) can start one. Any other
        // parent returns this unchanged, with a trace warning when tracing is on and the root
        // contains it. With an existing chain, parent goes over the current top, with a trace
        // warning if it is not a descendant of that top.
        val path = second as ResolveNode?
        val root: Container = first as ConfigObject
        if (ConfigTrace.isEnabled()) {
            ConfigTrace.trace("pushing parent " + parent + " ==root " + (parent === root) + " onto " + this)
        }
        if (path == null) {
            if (parent === root) {
                return ResolveNode(26, root, ResolveNode(23, parent, null))
            }
            if (ConfigTrace.isEnabled() && root.hasDescendant(parent as ConfigValue)) {
                ConfigTrace.trace("***** BUG ***** tried to push parent $parent without having a path to it in $this")
            }
            return this
        }
        val top = path.first as Container?
        if (ConfigTrace.isEnabled() && top != null && !top.hasDescendant(parent as ConfigValue)) {
            ConfigTrace.trace("***** BUG ***** trying to push non-child of $top, non-child was $parent")
        }
        return ResolveNode(26, root, ResolveNode(23, parent, path))
    }

    override fun typeConstructor(type: SimpleTypeMarker): TypeCtor = TypeSystemOps.typeConstructor(type)

    /**
     * True only when the type is simple and asCapturedType finds a captured type for it.
     */
    override fun isCapturedType(type: SimpleTypeMarker): Boolean {
        val simple = TypeSystemOps.asSimpleType(type)
        return (if (simple != null) TypeSystemOps.asCapturedType(this, simple) else null) != null
    }

    /**
     * Kind 3 opener. Opens a connection through the wrapped opener in first. It holds a thread
     * lock throughout, plus a file lock while the file database is not yet configured. The first
     * open runs OpenHelperState.configure with initializing set. Later opens apply the journal
     * mode, set synchronous to NORMAL under write-ahead logging or FULL otherwise, and call the
     * callback's onOpen.
     */
    override fun open(fileName: String): DbConnection {
        var name = fileName
        val state = second as OpenHelperState
        // The name ":memory:" is passed through unchanged; any other name is turned into an
        // absolute path by the Android Context.getDatabasePath.
        if (name != ":memory:") {
            name = state.configuration.context.getDatabasePath(name).absolutePath
        }
        // A file lock is asked for only when the state is not configured, not initializing and the
        // database is not in memory; otherwise fileLock can be null and the null-safe calls skip
        // it.
        val openLock = DbOpenLock(name, !state.configured && !state.initializing && name != ":memory:")
        val threadLock = openLock.threadLock
        // The thread lock is taken before the file lock and released last, in the outer finally,
        // so every path through open releases both.
        threadLock.lock()
        try {
            val fileLock = openLock.fileLock
            try {
                fileLock?.lock()
            } catch (e: Throwable) {
                throw IllegalStateException(
                    "Unable to open database '" + name + "'. Was a proper path / name used in Room's database builder?",
                    e,
                )
            }
            try {
                // An open that arrives while configure is still running sees initializing set and
                // fails here instead of configuring twice.
                if (state.initializing) {
                    throw IllegalStateException("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?")
                }
                val connection = (first as ConnectionOpener).open(name)
                if (!state.configured) {
                    try {
                        state.initializing = true
                        OpenHelperState.configure(state, connection)
                    } finally {
                        // initializing is cleared in finally, so a configure that throws does not
                        // leave later opens rejected as recursive.
                        state.initializing = false
                    }
                } else {
                    OpenHelperState.applyJournalMode(connection)
                    if (state.configuration.journalMode == JournalMode.WRITE_AHEAD_LOGGING) {
                        SqlExec.exec("PRAGMA synchronous = NORMAL", connection)
                    } else {
                        SqlExec.exec("PRAGMA synchronous = FULL", connection)
                    }
                    state.callback.onOpen(connection)
                }
                return connection
            } finally {
                // release the file lock whether or not opening succeeded
                if (fileLock != null) {
                    // The file lock is a kind-11 node. Closing its channel releases the lock, and
                    // clearing second lets lock() succeed again on the next open.
                    val channel = fileLock.second as FileChannel?
                    if (channel != null) {
                        try {
                            channel.close()
                        } finally {
                            fileLock.second = null
                        }
                    }
                }
            }
        } finally {
            threadLock.unlock()
        }
    }

    /**
     * Maps a protobuf annotation value to a constant by its type tag. Integral tags narrow the
     * Long intValue to the target width, and the unsigned flag chooses UnsignedConstant. Example:
     * intValue 200 as BYTE becomes the byte -56, signed or wrapped as unsigned. Strings, class ids
     * and enum names are looked up in names, and an unknown tag throws.
     */
    fun resolveValue(expectedType: TypeRef, value: AnnotationValue, names: NameTable): ConstantValue<*> {
        val isUnsigned = ProtoFlags.UNSIGNED.test(value.flags)
        return when (value.type) {
            ValueType.BYTE -> {
                val byteValue = value.intValue.toInt().toByte()
                if (isUnsigned) UnsignedConstant(byteValue) else ByteConstant(byteValue)
            }
            ValueType.CHAR -> CharConstant(value.intValue.toInt().toChar())
            ValueType.SHORT -> {
                val shortValue = value.intValue.toInt().toShort()
                if (isUnsigned) UnsignedConstant(shortValue) else ShortConstant(shortValue)
            }
            ValueType.INT -> {
                val intValue = value.intValue.toInt()
                if (isUnsigned) UnsignedConstant(intValue) else IntConstant(intValue)
            }
            ValueType.LONG -> {
                val longValue = value.intValue
                if (isUnsigned) UnsignedConstant(longValue) else LongConstant(longValue)
            }
            ValueType.FLOAT -> BoxedConstant(value.floatValue)
            ValueType.DOUBLE -> BoxedConstant(value.doubleValue)
            // Any nonzero intValue counts as true.
            ValueType.BOOLEAN -> BoxedConstant(value.intValue != 0L)
            ValueType.STRING -> StringConstant(names.getString(value.stringValue))
            ValueType.CLASS -> ClassLiteralConstant(
                NameResolverOps.classIdOf(names, value.classId),
                value.arrayDimensionCount,
            )
            ValueType.ENUM -> EnumConstant(
                NameResolverOps.classIdOf(names, value.classId),
                SimpleName.identifier(names.getString(value.enumValueId)),
            )
            // A nested annotation is loaded with this same node's loadAnnotation, so the node must
            // be the kind-2 loader.
            ValueType.ANNOTATION -> AnnotationConstant(loadAnnotation(value.annotation, names))
            ValueType.ARRAY -> {
                val elements = value.arrayElements.map { element ->
                    val anyType = (first as ModuleRef).builtIns().anyType()
                    resolveValue(anyType, element as AnnotationValue, names)
                }
                TypedArrayConstant(elements, expectedType)
            }
            else -> throw IllegalStateException(
                ("Unsupported annotation argument type: " + value.type + " (expected " + expectedType + ")").toString()
            )
        }
    }

    override fun asCapturedType(type: SimpleTypeMarker): CapturedMarker? = TypeSystemOps.asCapturedType(this, type)

    /**
     * Turns the stack into a ConfigPath once and caches it in second. Popping returns keys
     * last-first, and each popped key becomes the head of the path built so far, so pushes a, b, c
     * produce a.b.c. An empty stack gives and caches null.
     */
    fun result(): ConfigPath? {
        val stack = first as Stack<String>
        if ((second as ConfigPath?) == null) {
            var path: ConfigPath? = null
            while (!stack.isEmpty()) {
                val key = stack.pop()
                path = ConfigPath(key, path)
            }
            second = path
        }
        return second as ConfigPath?
    }

    /**
     * True only for a type whose constructor is a final class and which is not nullable.
     */
    override fun isNonNullFinalType(type: SimpleTypeMarker): Boolean =
        TypeSystemOps.isFinalClassConstructor(typeConstructorOfType(type)) && !TypeSystemOps.isNullableType(type)

    /**
     * Walks the qualified-name table from index through parentIndex links until it reaches -1,
     * putting each short name in front so the outermost name comes first. Kind ordinal 0 goes to
     * the class parts, 1 to the package parts, and 2 to the class parts while also marking the
     * name local. Other ordinals are skipped, but their parents are still followed.
     */
    fun traverse(index: Int): Triple<List<String>, List<String>, Boolean> {
        val packageParts = LinkedList<String>()
        val classParts = LinkedList<String>()
        var local = false
        var current = index
        while (current != -1) {
            val qualifiedName = (second as QualifiedNameTable).qualifiedNames[current] as QualifiedName
            val table = first as StringTable
            val shortName = table.strings[qualifiedName.shortName] as String
            val nameKind = qualifiedName.kind
            when (nameKind.ordinal) {
                0 -> classParts.addFirst(shortName)
                1 -> packageParts.addFirst(shortName)
                2 -> {
                    classParts.addFirst(shortName)
                    local = true
                }
            }
            current = qualifiedName.parentIndex
        }
        return Triple(packageParts, classParts, local)
    }

    override fun argumentsCount(type: TypeMarker): Int = TypeSystemOps.argumentsCount(type)

    /**
     * Empty input throws, and a single type is returned as it is. With several types, any error
     * type gives an intersection error type. With no flexible types, the result is the
     * intersection of the types themselves. Otherwise it is a flexible type whose bounds are the
     * intersections of all lower bounds and of all upper bounds.
     */
    override fun intersectTypes(types: ArrayList<ConcreteType>): ConcreteType? {
        val size = types.size
        if (size != 0) {
            if (size != 1) {
                val lowerBounds = ArrayList<PlainType>(types.size)
                var hasError = false
                var hasFlexible = false
                for (type in types) {
                    // Every type is still converted after an error type is seen, so a type that is
                    // neither PlainType nor FlexType throws before the error result can be
                    // returned.
                    hasError = hasError || AuthOutcome.isErrorType(type)
                    val lower: PlainType = when (type) {
                        is PlainType -> type
                        is FlexType -> {
                            hasFlexible = true
                            type.lowerBound
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    lowerBounds.add(lower)
                }
                if (hasError) {
                    return ErrorTypes.createError(ErrorKind.INTERSECTION_OF_ERROR_TYPES, types.toString())
                }
                if (!hasFlexible) {
                    return TypeIntersector.intersect(lowerBounds)
                }
                // Simple types serve as their own upper bound here, so a mixed list still
                // intersects every member.
                val upperBounds = types.map { FlexTypes.upperBoundOf(it) }
                return FlexTypes.flexible(TypeIntersector.intersect(lowerBounds), TypeIntersector.intersect(upperBounds))
            }
            return types.single()
        }
        throw IllegalStateException("Expected some types")
    }

    override fun isCapturedTypeImpl(type: CapturedMarker): Boolean = type is CapturedTypeImpl

    /**
     * Resolves one child with the current context and the source in second, then stores the
     * returned context in first. The next child starts from that context, so the order in which
     * children are modified matters.
     */
    override fun modifyChild(value: ConfigValue, key: String?): ConfigValue? {
        val resolved = (first as ResolveContext).resolve(value, second as ResolveNode)
        first = resolved.first as ResolveContext
        return resolved.second as ConfigValue?
    }

    /**
     * Chooses the extension by proto type: constructor, function, or, for a property, the
     * property, getter or setter annotations by callable ordinal 1, 2 or 3. Any other property
     * ordinal throws. An unknown proto gives null, and a missing extension gives an empty list.
     */
    override fun loadCallableAnnotations(container: ProtoContainer, proto: ProtoMessage, kind: Int): List<LoadedAnnotation>? {
        val protocol = first as SerializerProtocol
        val annotations: List<AnnotationProto>?
        if (proto is ConstructorProto) {
            annotations = proto.getExtension(protocol.constructorAnnotation) as List<AnnotationProto>?
        } else if (proto is FunctionProto) {
            annotations = proto.getExtension(protocol.functionAnnotation) as List<AnnotationProto>?
        } else {
            if (proto !is PropertyProto) {
                Errors.unknownMessage(proto, "Unknown message: ")
                return null
            }
            annotations = when (CallableKinds.ordinal(kind)) {
                1 -> proto.getExtension(protocol.propertyAnnotation) as List<AnnotationProto>?
                2 -> proto.getExtension(protocol.propertyGetterAnnotation) as List<AnnotationProto>?
                3 -> proto.getExtension(protocol.propertySetterAnnotation) as List<AnnotationProto>?
                else -> throw IllegalStateException("Unsupported callable kind with property proto")
            }
        }
        return (annotations ?: emptyList()).map { (second as ResolveNode).loadAnnotation(it, container.nameResolver) }
    }

    override fun asDynamicType(type: TypeMarker): DynamicMarker? = TypeSystemOps.asDynamicType(type)

    /**
     * A simple type counts its own arguments and a TypeArgList reports its size; anything else is
     * reported through Errors.unknownListType and counts as 0.
     */
    override fun listSize(list: TypeArgListMarker): Int {
        if (list is SimpleTypeMarker) {
            return TypeSystemOps.argumentsCount(list as TypeMarker)
        }
        if (list is TypeArgList) {
            return list.size
        }
        val builder = StringBuilder("unknown type argument list type: ").append(list)
        Errors.unknownListType(builder, ", ", list::class)
        return 0
    }

    /**
     * Returns a new empty list for every property.
     */
    override fun loadBackingFieldAnnotations(container: ProtoContainer, proto: PropertyProto): List<LoadedAnnotation> =
        ArrayList(0)

    override fun asArgumentList(type: SimpleTypeMarker): TypeArgListMarker = TypeSystemOps.asArgumentList(type)

    override fun getParameter(constructor: TypeCtorMarker, index: Int): TypeParamMarker =
        TypeSystemOps.getParameter(constructor, index)

    override fun checkFlexibleType(type: TypeMarker) {
        TypeSystemOps.asFlexibleType(type)
    }

    /**
     * Kind 20. Two constructors are equal when TypeSystemOps finds them the same, when the
     * equality in second matches them, or when the alias map in first maps either one onto the
     * other. Example: aliases {A to B} make (A, B) and (B, A) equal but not (A, C). An argument
     * that is not a TypeCtor fails require.
     */
    override fun areEqualTypeConstructors(a: TypeCtorMarker, b: TypeCtorMarker): Boolean {
        require(a is TypeCtor)
        require(b is TypeCtor)
        if (!TypeSystemOps.sameConstructors(a, b)) {
            val aliases = first as Map<TypeCtor, TypeCtor>?
            if (!(second as ConstructorEquality).match(a, b)) {
                if (aliases != null) {
                    val mappedA = aliases[a]
                    val mappedB = aliases[b]
                    if (mappedA != null && mappedA == b || mappedB != null && mappedB == a) {
                        return true
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Writes extension entries, starting with the one in second, until it reaches a field numbered
     * end or higher; that entry stays in second so a later call resumes there. The entries are
     * expected in ascending number order. Example: entries 5, 9, 20 with end 10 write 5 and 9 and
     * leave 20 waiting.
     */
    fun writeUntil(end: Int, output: CodedOutput) {
        val iterator = first as Iterator<Map.Entry<ExtensionDescriptor, Any?>>
        while (true) {
            val current = second as Map.Entry<ExtensionDescriptor, Any?>?
            if (current == null || current.key.number >= end) {
                return
            }
            val descriptor = (second as Map.Entry<ExtensionDescriptor, Any?>).key
            val value = (second as Map.Entry<ExtensionDescriptor, Any?>).value
            val fieldType = descriptor.fieldType
            val number = descriptor.number
            if (descriptor.isRepeated) {
                for (element in value as List<*>) {
                    // Protobuf group framing: a start-group tag (wire type 3), then the message
                    // body, then an end-group tag (wire type 4) with the same field number.
                    if (fieldType == WireFieldType.GROUP) {
                        val message = element as ProtoMessage
                        output.writeTag(number, 3)
                        message.writeTo(output)
                        output.writeTag(number, 4)
                        continue
                    }
                    // Every element of a repeated field gets its own tag, followed by the bare
                    // value.
                    output.writeTag(number, fieldType.wireType)
                    FieldSet.writeElementNoTag(output, fieldType, element)
                }
            } else if (fieldType == WireFieldType.GROUP) {
                val message = value as ProtoMessage
                output.writeTag(number, 3)
                message.writeTo(output)
                output.writeTag(number, 4)
            } else {
                output.writeTag(number, fieldType.wireType)
                FieldSet.writeElementNoTag(output, fieldType, value)
            }
            // Advances to the next entry; when the entries run out, second becomes null, so this
            // call and any later call stop.
            if (iterator.hasNext()) {
                second = iterator.next()
                continue
            }
            second = null
        }
    }

    override fun isDenotable(constructor: TypeCtorMarker): Boolean = TypeSystemOps.isDenotable(constructor)

    override fun identicalArguments(a: SimpleTypeMarker, b: SimpleTypeMarker): Boolean =
        TypeSystemOps.identicalArguments(a, b)

    /**
     * Kind 18: index is a position in the string table held in first.
     */
    override fun getString(index: Int): String {
        val value = (first as StringTable).strings[index] as String
        return value
    }

    override fun checkBuilderStubType(type: SimpleTypeMarker) {
        TypeSystemOps.isStubTypeForBuilderInference(type)
    }

    override fun isRawType(type: TypeMarker): Boolean = type is RawTypeImpl

    override fun typeConstructorOfCaptured(type: CapturedMarker): CapturedCtorMarker =
        TypeSystemOps.typeConstructorOfCaptured(type)

    override fun isMarkedNullable(type: SimpleTypeMarker): Boolean = TypeSystemOps.isMarkedNullable(type)

    override fun loadAnnotationDefaultValue(container: ProtoContainer, proto: PropertyProto, expectedType: TypeRef): ConstantValue<*>? =
        null

    /**
     * An index outside 0 up to the argument count gives null instead of throwing.
     */
    override fun getArgumentOrNull(type: SimpleTypeMarker, index: Int): TypeArgMarker? {
        if (index >= 0 && index < TypeSystemOps.argumentsCount(type)) {
            return TypeSystemOps.getArgument(type, index)
        }
        return null
    }

    override fun getParameterVariance(parameter: TypeParamMarker): Int {
        val variance = parameter.rawVariance()
        return Variances.toMarker(variance)
    }

    /**
     * Finds the Kotlin class for classId with the finder in first, at the current metadata
     * version, and reads its data with the reader in second. It returns null when no class is
     * found.
     */
    override fun findClassData(classId: ClassRef): ClassData? {
        val finder = first as ClassFinder
        val reader = second as ClassDataReader
        val found = Lookups.findKotlinClass(finder, classId, MetadataVersion.CURRENT) ?: return null
        BinaryClassIds.classIdOf(found.binaryClass).equals(classId)
        return reader.readClassData(found)
    }

    override fun isIntegerLiteralType(type: SimpleTypeMarker): Boolean =
        TypeSystemOps.isIntegerLiteralConstructor(TypeSystemOps.typeConstructor(type))

    override fun isStarProjection(argument: TypeArgMarker): Boolean = TypeSystemOps.isStarProjection(argument)

    override fun asSimpleType(type: TypeMarker): PlainType? = TypeSystemOps.asSimpleType(type)

    override fun asFlexibleType(type: TypeMarker): FlexType? = TypeSystemOps.asFlexibleType(type)

    override fun projectionOf(constructor: CapturedCtor): TypeArgMarker = TypeSystemOps.projectionOf(constructor)

    /**
     * A simple type gives its constructor directly; otherwise the constructor comes from the lower
     * bound of the flexible type.
     */
    override fun typeConstructorOfType(type: TypeMarker): TypeCtor {
        val simple = TypeSystemOps.asSimpleType(type)
        return TypeSystemOps.typeConstructor(simple ?: lowerBoundIfFlexible(type))
    }

    override fun isIntegerLiteralConstructor(constructor: TypeCtorMarker): Boolean =
        TypeSystemOps.isIntegerLiteralConstructor(constructor)

    override fun isClassTypeConstructor(constructor: TypeCtorMarker): Boolean =
        TypeSystemOps.isClassTypeConstructor(constructor)

    /**
     * True when the lower and upper bounds differ in marked nullability, as with a type whose
     * lower bound is String and upper bound is String?. A simple type is both bounds and gives
     * false.
     */
    override fun hasFlexibleNullability(type: ConcreteType): Boolean =
        TypeSystemOps.isMarkedNullable(lowerBoundIfFlexible(type)) != TypeSystemOps.isMarkedNullable(upperBoundIfFlexible(type))

    override fun isIntersection(constructor: TypeCtorMarker): Boolean = TypeSystemOps.isIntersection(constructor)

    override fun upperBound(type: FlexType): PlainType = TypeSystemOps.upperBound(type)

    override fun isProjectionNotNull(type: CapturedMarker): Boolean = TypeSystemOps.isProjectionNotNull(type)

    /**
     * Kind 4. Memoizes one serializer per class in a PerClassCache slot. The holder wraps the
     * factory result, so a null serializer is cached too and the factory is not called again while
     * the slot's reference is set.
     */
    override fun serializerFor(key: KClass<*>): Serializer? {
        val slot = (second as PerClassCache).get(key.java) as SoftSlot
        val stored = slot.reference.get()
        val holder = (stored ?: slot.getOrSet {
            SerializerHolder((first as (KClass<*>) -> Serializer?).invoke(key))
        }) as SerializerHolder
        return holder.serializer
    }

    override fun isFinalClassConstructor(constructor: TypeCtorMarker): Boolean =
        TypeSystemOps.isFinalClassConstructor(constructor)

    /**
     * Mirror of upperBoundIfFlexible: the lower bound if flexible, otherwise the type must be
     * simple.
     */
    override fun lowerBoundIfFlexible(type: TypeMarker): PlainType {
        val flexible = TypeSystemOps.asFlexibleType(type)
        if (flexible != null) {
            val lower = TypeSystemOps.lowerBound(flexible)
            if (lower != null) {
                return lower
            }
        }
        val simple = TypeSystemOps.asSimpleType(type)
        return simple!!
    }

    /**
     * Index checks are left to TypeSystemOps or to the list. An unknown list type is reported and
     * gives null.
     */
    override fun getFromList(list: TypeArgListMarker, index: Int): TypeArgMarker? {
        if (list is SimpleTypeMarker) {
            return TypeSystemOps.getArgument(list as TypeMarker, index)
        }
        if (list is TypeArgList) {
            val argument = list[index]
            return argument as TypeArgMarker
        }
        val builder = StringBuilder("unknown type argument list type: ").append(list)
        Errors.unknownListType(builder, ", ", list::class)
        return null
    }

    override fun lowerType(type: CapturedMarker): ConcreteType? = TypeSystemOps.lowerType(type)

    override fun isLocalClassName(index: Int): Boolean = traverse(index).third

    /**
     * Kinds 22 to 26 print in their config-resolution roles; any other kind uses the default
     * Object text.
     */
    override fun toString(): String {
        var node: ResolveNode? = this
        return when (kind) {
            22 -> "ResolveResult(" + (second as ConfigValue?) + ")"
            23 -> {
                // Example: a chain with inner on top, then mid, then root prints as [root <= mid
                // <= inner]. A single-entry chain prints without reversing.
                val buffer = StringBuffer("[")
                var rest = second as ResolveNode?
                if (rest != null) {
                    // rebuild the list in reverse so the root prints first
                    node = ResolveNode(23, first, null)
                    while (rest != null) {
                        node = ResolveNode(23, rest.first, node)
                        rest = rest.second as ResolveNode?
                    }
                }
                while (node != null) {
                    val next = node.second as ResolveNode?
                    buffer.append(node.first!!.toString())
                    if (next != null) {
                        buffer.append(" <= ")
                    }
                    node = next
                }
                buffer.append("]").toString()
            }
            24 -> "ResultWithPath(result=" + (first as ResolveNode?) + ", pathFromRoot=" + (second as ResolveNode?) + ")"
            25 -> "ValueWithPath(value=" + (first as ConfigValue?) + ", pathFromRoot=" + (second as ResolveNode?) + ")"
            26 -> "ResolveSource(root=" + (first as ConfigObject?) + ", pathFromRoot=" + (second as ResolveNode?) + ")"
            else -> super.toString()
        }
    }

    override fun loadDelegateFieldAnnotations(container: ProtoContainer, proto: PropertyProto): List<LoadedAnnotation> =
        ArrayList(0)

    override fun isAnyConstructor(constructor: TypeCtorMarker): Boolean = TypeSystemOps.isAnyConstructor(constructor)

    override fun supertypes(constructor: TypeCtorMarker): Collection<*> = TypeSystemOps.supertypes(constructor)

    /**
     * Unwraps a definitely-not-null type to the type it wraps; any other type is returned as it
     * is.
     */
    override fun originalIfDefinitelyNotNull(type: SimpleTypeMarker): SimpleTypeMarker {
        val definitelyNotNull = TypeSystemOps.asDefinitelyNotNullType(type)
        if (definitelyNotNull != null) {
            val original = definitelyNotNull.original
            if (original != null) {
                return original
            }
        }
        return type
    }

    override fun isNothingConstructor(constructor: TypeCtorMarker): Boolean =
        TypeSystemOps.isNothingConstructor(constructor)

    override fun getArgument(type: TypeMarker, index: Int): TypeArgMarker = TypeSystemOps.getArgument(type, index)

    override fun lowerBound(type: FlexType): PlainType = TypeSystemOps.lowerBound(type)

    /**
     * Class annotations come from the class proto held by the container, with names from its
     * resolver.
     */
    override fun loadClassAnnotations(container: ClassContainer): ArrayList<LoadedAnnotation> {
        val annotations = container.classProto.getExtension((first as SerializerProtocol).classAnnotation) as List<AnnotationProto>?
            ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) {
            (second as ResolveNode).loadAnnotation(it, container.nameResolver)
        }
    }

    override fun possibleIntegerTypes(type: SimpleTypeMarker): Set<*> = TypeSystemOps.possibleIntegerTypes(this, type)

    /**
     * Reports whatever the wrapped opener in first reports.
     */
    override fun hasConnectionPool(): Boolean = (first as ConnectionOpener).hasConnectionPool()

    override fun isPrimitiveType(type: SimpleTypeMarker): Boolean = TypeSystemOps.isPrimitiveType(type)

    /**
     * Intentionally empty: this context does nothing when a subtype constructor is reported.
     */
    override fun onSubtypeConstructor(type: SimpleTypeMarker, constructor: TypeCtorMarker) {
    }

    /**
     * Generic constructor with kind last; note that the value arguments come in the order second,
     * then first.
     */
    constructor(second: Any?, first: Serializable?, kind: Int) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Kind 18 name table, used by getString, traverse, getQualifiedClassName and isLocalClassName.
     */
    constructor(strings: StringTable, qualifiedNames: QualifiedNameTable) {
        kind = 18
        first = strings
        second = qualifiedNames
    }

    /**
     * Kind 29: second is derived from the options' defaults with level 0, no origin and the flag
     * set.
     */
    constructor(options: OptionsHolder) {
        kind = 29
        first = options
        second = options.defaults.withLevel(0).withOrigin(null).withFlag(true)
    }

    /**
     * Kind 20 constructor equality for areEqualTypeConstructors. The alias map may be left unset
     * through other constructors, which is why that method checks it for null.
     */
    constructor(aliases: HashMap<*, *>, equality: ConstructorEquality) {
        kind = 20
        first = aliases
        second = equality
    }

    /**
     * Kind 21 starts an empty key stack for appendPath and result(). Every other kind gets a
     * BoundHandle that refers to this node, plus a fresh plain object in second.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            21 -> first = Stack<String>()
            else -> {
                first = BoundHandle(this)
                second = Any()
            }
        }
    }

    /**
     * Kind 26 source with an empty path chain; pushParent can start a chain only with this same
     * root.
     */
    constructor(root: ConfigObject) {
        kind = 26
        first = root
        second = null
    }

    /**
     * Kind 10 pairs the registry in first with a new NonceCache in second.
     */
    constructor(registry: DeviceRegistry) {
        kind = 10
        val nonces = NonceCache(1)
        first = registry
        second = nonces
    }

    /**
     * Kind 14: a null profile falls back to FieldProfile.DEFAULT, so second is never null here.
     */
    constructor(client: GoformClient, profile: FieldProfile?) {
        kind = 14
        first = client
        second = profile ?: FieldProfile.DEFAULT
    }

    constructor(source: SourceHandle, target: TargetHandle) {
        kind = 6
        first = source
        second = target
    }

    /**
     * Kind 9: second is a new kind-16 node, which the single-int constructor fills with a
     * BoundHandle.
     */
    constructor(services: DashboardServices) {
        kind = 9
        first = services
        second = ResolveNode(16)
    }

    /**
     * Kind 1 annotation loader: the protocol goes in first and a kind-2 module node in second. The
     * load methods cast the slots in that order.
     */
    constructor(module: ModuleRef, missingClasses: MissingClasses, protocol: SerializerProtocol) {
        kind = 1
        first = protocol
        second = ResolveNode(module, missingClasses)
    }

    /**
     * Kind 11 lock: the lock file is the given path plus ".lck", and second stays null until
     * lock() opens a channel.
     */
    constructor(path: String) {
        kind = 11
        first = path + ".lck"
    }

    constructor(module: ModuleRef, missingClasses: MissingClasses) {
        kind = 2
        first = module
        second = missingClasses
    }

    /**
     * Kind 4 serializer cache for serializerFor, with a new PerClassCache in second.
     */
    constructor(factory: (KClass<*>) -> Serializer?) {
        kind = 4
        first = factory
        second = PerClassCache()
    }

    /**
     * Kind 3 opener: the state goes in second and the wrapped opener in first, as open and
     * hasConnectionPool expect.
     */
    constructor(state: OpenHelperState, opener: ConnectionOpener) {
        kind = 3
        second = state
        first = opener
    }

    /**
     * Kind 0: the signatures go in first and the index map in second.
     */
    constructor(signatures: ClassSignatures, index: HashMap<*, *>, extra: HashMap<*, *>) {
        kind = 0
        first = signatures
        second = index
    }

    /**
     * Kind 19: second is a memoized loader built in LockedStorage from a NullabilityStateLoader
     * that refers back to this node.
     */
    constructor(annotations: Map<*, *>) {
        kind = 19
        first = annotations
        second = LockedStorage("Java nullability annotation states").memoized(NullabilityStateLoader(this, 22))
    }

    /**
     * Kind 7 uses a ConcurrentHashMap and any other kind a PerClassCache. Kind 5 therefore gets
     * the PerClassCache that cachedSerializer's kind-5 branch expects.
     */
    constructor(factory: (KClass<*>, List<KType>) -> Serializer?, kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> {
                first = factory
                second = ConcurrentHashMap<Class<*>, ParametrizedCache>()
            }
            else -> {
                first = factory
                second = PerClassCache()
            }
        }
    }

    /**
     * General constructor for the config-resolution kinds 22 to 26 built by the static helpers and
     * pushParent.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }
}
