/*
 * Provides two unrelated services: it copies the app's bundled "shell" assets into private
 * storage, and it runs a structural subtype check over an abstract TypeSystemOps. ShellMode values
 * wrap one integer and serve as inert implementations of several checker interfaces; equalTypes
 * and equalTypeArguments call each other recursively to match declarations through their owners.
 * In the companion, isSubtype runs its stages in order: special cases, nullability, stub types,
 * then a search for supertypes with the target constructor. The last stage hands matching
 * candidates to areArgumentsSubtypes, which calls back into isSubtype or isSameTypeLoose for each
 * argument. Each supertype walk borrows the worklist and visited set held in SubtypingState,
 * bracketed by initialize() and clear().
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Holds one integer mode. lock and unlock do nothing, and all four supertype queries return empty
 * lists, so behaviour comes only from toString, getArgumentTypes and the equality helpers.
 */
class ShellMode(@JvmField val mode: Int) : TypeCheckable, DescriptorSource, Includer, Locker {
    override fun lock() {
    }

    override fun unlock() {
    }

    /**
     * Only mode 5 has a label. Every other mode falls back to the default Any.toString, which is
     * the class name plus an identity hash.
     */
    override fun toString() = when (mode) {
        5 -> "NOT CHECKED"
        else -> super.toString()
    }

    override fun getSupertypes(descriptor: AbstractDescriptor) = emptyList<Nothing>()
    override fun getSubtypes(descriptor: AbstractDescriptor) = emptyList<Nothing>()
    override fun getDirectSupertypes(descriptor: AbstractDescriptor) = emptyList<Nothing>()
    /**
     * The unchecked cast throws ClassCastException for anything that is not a TypeNode. Each
     * overridden parameter is then replaced by its original().
     */
    override fun getArgumentTypes(o: Any): Iterable<*> {
        val node = o as TypeNode
        return node.overriddenParameters().map { it.original() }
    }

    override fun getSupertypesFor(name: DeclarationName, descriptor: AbstractDescriptor) = emptyList<Nothing>()

    /**
     * Dispatches on the kind shared by both arguments. A pair of different kinds, or of kinds not
     * listed here, falls through to plain equals at the end.
     */
    fun equalTypes(a: Declaration?, b: Declaration?, allowCopies: Boolean): Boolean {
        if (a is AbstractDescriptor && b is AbstractDescriptor) {
            // Descriptors match by classifier key alone, so two distinct descriptor objects with
            // the same key count as equal.
            return a.classifierKey() == b.classifierKey()
        }
        if (a is TypeParameter && b is TypeParameter) {
            // The fallback always answers false, so type parameters whose owners are
            // ContainerNodes match only when they are the same object.
            return equalTypeArguments(a, b, allowCopies) { _, _ -> false }
        }
        // Distinct class nodes must agree on name and, if both are MemberNodes, on the expect
        // flag. They also need different owners, or, when allowCopies is set, the same root class.
        // Neither may be local.
        if (a is ClassNode && b is ClassNode) {
            if (a != b) {
                if (a.getName() == b.getName()
                    && (a !is MemberNode || b !is MemberNode || a.isExpect() == b.isExpect())
                    && (a.containingDeclaration() != b.containingDeclaration() ||
                            allowCopies && findRootClass(a) == findRootClass(b))
                    && !DescriptorSupport.isLocal(a) && !DescriptorSupport.isLocal(b)
                ) {
                    val ownerA = a.containingDeclaration()
                    val ownerB = b.containingDeclaration()
                    // Owners are compared recursively through equalTypes, which climbs the owner
                    // chain. When either owner is a ContainerNode the owner test fails and the
                    // nodes are unequal.
                    if (if (ownerA !is ContainerNode && ownerB !is ContainerNode) equalTypes(ownerA, ownerB, allowCopies) else false) {
                        // Override compatibility is checked both ways, a against b and b against
                        // a. Both checks must return result code 1, otherwise the method falls to
                        // the false below.
                        val checker = OverrideChecker(ParameterEquivalence(a, b, allowCopies))
                        if (checker.checkOverride(a, b, null, true).resultCode() == 1 &&
                            checker.checkOverride(b, a, null, true).resultCode() == 1
                        ) {
                            return true
                        }
                    }
                }
                // Reached when any of the name, expect, owner or locality tests above fails for
                // two distinct class nodes.
                return false
            }
            return true
        }
        if (a is PackageNode && b is PackageNode) {
            // Both sides are cast to PackageNodeImpl, so another PackageNode implementation throws
            // here. Packages are equal when their paths are equal.
            return (a as PackageNodeImpl).packagePath == (b as PackageNodeImpl).packagePath
        }
        return a == b
    }

    /**
     * Two distinct type parameters match only when their owners differ, those owners compare
     * equal, and both sit at the same index. For example, parameter 0 of two copies of one class
     * matches, while parameter 0 against parameter 1 does not. The fallback decides owner equality
     * whenever an owner is a ContainerNode.
     */
    fun equalTypeArguments(
        a: TypeParameter,
        b: TypeParameter,
        allowCopies: Boolean,
        fallback: (Any?, Any?) -> Boolean
    ): Boolean {
        if (a != b) {
            // Distinct parameters that share an owner skip this block and return false, since one
            // owner cannot declare two parameters that are the same.
            if (a.containingDeclaration() != b.containingDeclaration()) {
                val ownerA = a.containingDeclaration()
                val ownerB = b.containingDeclaration()
                val ownersEqual = if (ownerA !is ContainerNode && ownerB !is ContainerNode) {
                    equalTypes(ownerA, ownerB, allowCopies)
                } else {
                    fallback(ownerA, ownerB)
                }
                if (ownersEqual && a.getIndex() == b.getIndex()) {
                    return true
                }
            }
            return false
        }
        return true
    }

    companion object {

        @JvmStatic
        fun extractShellAssets(context: Context): File {
            // The directory is created on first use under the app's private files directory.
            val shellDir = File(context.filesDir, "shell")
            if (!shellDir.exists()) {
                shellDir.mkdirs()
            }
            // Build stamp: version name, version code and last update time
            val buildStamp = runCatching {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                "${packageInfo.versionName}:${packageInfo.longVersionCode}:${packageInfo.lastUpdateTime}"
            }.getOrNull()
            val marker = File(shellDir, ".extracted")
            // The skip needs an exact match with the trimmed marker text. A reinstall changes
            // lastUpdateTime, so it forces a fresh copy even when the version is unchanged.
            if (buildStamp != null && marker.exists()) {
                val savedStamp = runCatching { marker.readText().trim() }.getOrNull()
                if (savedStamp == buildStamp) {
                    AppLog.info("AssetExtractor", "assets already extracted for this build, skip")
                    return shellDir
                }
            }
            // AssetManager.list returns null or an empty array when there is nothing to copy. In
            // that case no file is written, the marker is left untouched and the directory is
            // still returned.
            val names = context.assets.list("shell")
            if (names != null) {
                var failed = false
                for (name in names) {
                    val target = File(shellDir, name)
                    // Each asset is written to a ".tmp" sibling first and then renamed, so the
                    // target name is not used while the copy is in progress.
                    val tmp = File(shellDir, "$name.tmp")
                    try {
                        context.assets.open("shell/$name").use { input ->
                            FileOutputStream(tmp).use { output ->
                                input.copyTo(output, 8192)
                            }
                        }
                        // ownerOnly=false grants execute and read permission to all users, not
                        // just the app's own uid.
                        tmp.setExecutable(true, false)
                        tmp.setReadable(true, false)
                        // When rename fails, the bytes are copied to the target instead, the same
                        // permissions are applied there, and the temporary file is removed.
                        if (!tmp.renameTo(target)) {
                            tmp.copyTo(target)
                            target.setExecutable(true, false)
                            target.setReadable(true, false)
                            tmp.delete()
                        }
                        AppLog.info("AssetExtractor", "Extracted: $name (${target.length()} bytes)")
                    } catch (e: Exception) {
                        AppLog.error("AssetExtractor", "Failed to extract $name", e)
                        try {
                            tmp.delete()
                        } catch (t: Throwable) {
                        }
                        failed = true
                    }
                }
                // The marker is written only after every asset succeeded. A failed write is
                // swallowed, which simply means the next call extracts again.
                if (!failed && buildStamp != null) {
                    runCatching { marker.writeText(buildStamp) }
                }
            }
            return shellDir
        }

        @JvmStatic
        fun extractAssets(context: Context) {
            // Same extraction, with the returned directory discarded.
            extractShellAssets(context)
        }

        @JvmField
        val MODE_0 = ShellMode(0)
        @JvmField
        val MODE_2 = ShellMode(2)
        @JvmField
        val HELPER = TypeCheckerHelper()

        // ===========================================================================
        // TypeCheck
        // ===========================================================================
        @JvmStatic
        fun isSubtype(mode: ShellMode, state: SubtypingState, subType: TypeRef, superType: TypeRef): Boolean {
            val typeSystem = state.typeSystem
            // The same reference is trivially a subtype of itself, so no preparation or refinement
            // is needed.
            if (subType === superType) return true
            // Both types are prepared and then refined before use. The check then uses the lower
            // bound of the subtype and the upper bound of the supertype, which is the most
            // permissive pairing for flexible types.
            val refinedSub = state.refineType(state.prepareType(subType))
            val refinedSuper = state.refineType(state.prepareType(superType))
            val subLower = typeSystem.lowerBoundIfFlexible(refinedSub)
            val superUpper = typeSystem.upperBoundIfFlexible(refinedSuper)

            // Error, captured and intersection types; null means no decision yet
            val specialCase: Boolean? = run {
                if (!typeSystem.isError(subLower) && !typeSystem.isError(superUpper)) {
                    typeSystem.isSingleClassifierType(subLower)
                    typeSystem.isAllowedTypeVariable(subLower)
                    typeSystem.isAllowedTypeVariable(superUpper)
                    // A definitely-not-null supertype is unwrapped to its original type before
                    // looking for a captured type inside it.
                    val superOriginal = typeSystem.asDefinitelyNotNullType(superUpper)
                        ?.let { typeSystem.original(it) } ?: superUpper
                    val captured = typeSystem.asCapturedType(superOriginal)
                    var capturedLower = if (captured != null) typeSystem.lowerType(captured) else null
                    // A captured supertype with a lower type accepts anything below that lower
                    // type. The supertype's nullability is carried over first, so for a nullable
                    // captured supertype the subtype is compared against the nullable lower type.
                    if (captured != null && capturedLower != null) {
                        if (typeSystem.isMarkedNullable(superUpper)) {
                            capturedLower = typeSystem.makeNullable(capturedLower)
                        } else if (typeSystem.isDefinitelyNotNullType(superUpper)) {
                            capturedLower = typeSystem.makeDefinitelyNotNull(capturedLower)
                        }
                        if (isSubtype(MODE_0, state, subLower, capturedLower)) return@run true
                    }
                    val superConstructor = typeSystem.typeConstructor(superUpper)
                    // An intersection supertype such as A & B is satisfied only when the subtype
                    // is below every component. An intersection with no components passes, because
                    // all over an empty list is true.
                    if (typeSystem.isIntersection(superConstructor)) {
                        typeSystem.isMarkedNullable(superUpper)
                        return@run typeSystem.supertypes(superConstructor).all {
                            isSubtype(MODE_0, state, subLower, it)
                        }
                    }
                    val subConstructor = typeSystem.typeConstructor(subLower)
                    // A subtype that is neither a ClassifierType nor an intersection made only of
                    // ClassifierTypes leaves this stage undecided.
                    if (subLower !is ClassifierType) {
                        if (!typeSystem.isIntersection(subConstructor)) return@run null
                        if (!typeSystem.supertypes(subConstructor).all { it is ClassifierType }) return@run null
                    }
                    // Accepts when the subtype appears among the supertype's arguments at a
                    // parameter that has recursive bounds involving the supertype's constructor.
                    // Otherwise this stage stays undecided.
                    val parameter = findSpecificSupertype(typeSystem, superUpper, subLower)
                    if (parameter != null && typeSystem.hasRecursiveBounds(parameter, typeSystem.typeConstructor(superUpper))) true else null
                } else if (state.errorTypesEqualToAnything) {
                    true
                } else if (typeSystem.isMarkedNullable(subLower) && !typeSystem.isMarkedNullable(superUpper)) {
                    false
                } else {
                    val subNotNull = typeSystem.withNullability(subLower, false)
                    val superNotNull = typeSystem.withNullability(superUpper, false)
                    StrictTypeEquality.strictEqualTypes(typeSystem, subNotNull, superNotNull)
                }
            }
            if (specialCase != null) return specialCase

            val subSimple = typeSystem.lowerBoundIfFlexible(refinedSub)
            val superSimple = typeSystem.upperBoundIfFlexible(refinedSuper)
            val none = SupertypePolicies.NONE
            val lowerIfFlexible = SupertypePolicies.LOWER_IF_FLEXIBLE

            // Nullability check
            if (!typeSystem.isMarkedNullable(superSimple) &&
                !typeSystem.isDefinitelyNotNullType(subSimple) &&
                !typeSystem.isNotNullTypeParameter(subSimple) &&
                (subSimple !is ClassifierType || !typeSystem.isProjectionNotNull(subSimple)) &&
                !TypeCheckerUtils.hasNotNullSupertype(state, subSimple, lowerIfFlexible)
            ) {
                // A supertype that is provably non-null, or a subtype that is a plain class type,
                // cannot accept a possibly-null subtype here.
                if (typeSystem.isDefinitelyNotNullType(superSimple) ||
                    TypeCheckerUtils.hasNotNullSupertype(state, superSimple, SupertypePolicies.UPPER_IF_FLEXIBLE) ||
                    typeSystem.isClassType(subSimple)
                ) {
                    return false
                }
                val superConstructor = typeSystem.typeConstructor(superSimple)
                // Otherwise the code searches the subtype's supertypes for a path through
                // non-nullable nodes to the target constructor. Finding one lets the check
                // continue, and exhausting the worklist returns false. The worklist and visited
                // set belong to the shared state, so clear() runs on both exits.
                if (!TypeCheckerUtils.hasPathByNotMarkedNullableNodes(state, subSimple, superConstructor)) {
                    state.initialize()
                    val deque = state.supertypesDeque!!
                    val visited = state.supertypesSet!!
                    deque.push(subSimple)
                    search@ while (true) {
                        if (deque.isEmpty()) {
                            state.clear()
                            return false
                        }
                        // A hierarchy that yields more than 1000 distinct supertypes aborts with
                        // IllegalStateException instead of searching on.
                        if (visited.count > 1000) {
                            error("Too many supertypes for type: $subSimple. Supertypes = ${visited.joinToString()}")
                        }
                        val current = deque.pop()
                        if (visited.add(current)) {
                            val candidate = if (typeSystem.isMarkedNullable(current)) none else lowerIfFlexible
                            // Nullable nodes get the NONE policy, so their supertypes are not
                            // expanded and the search moves on to the next node.
                            val policy = (if (candidate == none) null else candidate) ?: continue
                            for (supertype in typeSystem.supertypes(typeSystem.typeConstructor(current))) {
                                val next = policy.transformType(state, supertype)
                                if (TypeCheckerUtils.hasPathByNotMarkedNullableNodes(state, next, superConstructor)) {
                                    state.clear()
                                    // Breaking out only ends the search. The stub and constructor
                                    // stages below still run.
                                    break@search
                                }
                                deque.add(next)
                            }
                        }
                    }
                }
            }

            // Stub types
            val subBound = typeSystem.lowerBoundIfFlexible(subSimple)
            val superBound = typeSystem.upperBoundIfFlexible(superSimple)
            // Stub types decide the check early when possible; null defers to the constructor
            // stage.
            val stubResult: Boolean? = run {
                if (typeSystem.isStubType(subBound) || typeSystem.isStubType(superBound)) {
                    // When both sides are stable captures, meaning stubs or captures over stubs,
                    // they are accepted without further comparison.
                    if (isStableCapture(typeSystem, subBound) && isStableCapture(typeSystem, superBound)) {
                        true
                    } else if (typeSystem.isStubType(subBound)) {
                        // A stub subtype is accepted when one of its possible supertypes has the
                        // supertype's constructor.
                        if (hasSupertypeMatch(typeSystem, state, subBound, superBound, false)) true else null
                    } else if (typeSystem.isStubType(superBound)) {
                        // A stub supertype is accepted at once when the subtype is an intersection
                        // containing a stub component. Otherwise the stub's possible supertypes
                        // are tried against the subtype by constructor or by subtyping.
                        val constructor = typeSystem.typeConstructor(subBound)
                        if (constructor is IntersectionConstructor &&
                            typeSystem.supertypes(constructor).any {
                                val simple = typeSystem.asSimpleType(it)
                                simple != null && typeSystem.isStubType(simple)
                            }
                        ) {
                            return@run true
                        }
                        if (hasSupertypeMatch(typeSystem, state, superBound, subBound, true)) true else null
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            if (stubResult != null) return stubResult

            val superConstructor = typeSystem.typeConstructor(superSimple)
            // When both sides share a constructor with no parameters, or the supertype's
            // constructor is Any, the block is skipped and the final true is returned.
            if ((!typeSystem.areEqualTypeConstructors(typeSystem.typeConstructor(subSimple), superConstructor) ||
                        typeSystem.parametersCount(superConstructor) != 0) &&
                !typeSystem.isAnyConstructor(typeSystem.typeConstructor(superSimple))
            ) {
                // Picks how to gather the subtype's supertypes that carry the target constructor.
                // A class subtype uses the minimal set directly, and a non-class,
                // non-integer-literal target uses the plain collection. In the remaining case the
                // class types reachable from the subtype are gathered first, then each contributes
                // its own minimal set.
                val supertypes: List<SimpleTypeRef> = if (typeSystem.isClassType(subSimple)) {
                    collectMinimalSupertypes(state, subSimple, superConstructor)
                } else if (!typeSystem.isClassTypeConstructor(superConstructor) &&
                    !typeSystem.isIntegerLiteralTypeConstructor(superConstructor)
                ) {
                    collectSupertypes(state, subSimple, superConstructor)
                } else {
                    val classTypes = CompactList<SimpleTypeRef>()
                    state.initialize()
                    val deque = state.supertypesDeque!!
                    val visited = state.supertypesSet!!
                    deque.push(subSimple)
                    while (!deque.isEmpty()) {
                        if (visited.count > 1000) {
                            error("Too many supertypes for type: $subSimple. Supertypes = ${visited.joinToString()}")
                        }
                        val current = deque.pop()
                        if (visited.add(current)) {
                            // Class types are recorded and not expanded further. Only non-class
                            // nodes have their supertypes pushed.
                            val candidate = if (typeSystem.isClassType(current)) {
                                classTypes.add(current)
                                none
                            } else {
                                lowerIfFlexible
                            }
                            val policy = (if (candidate == none) null else candidate) ?: continue
                            for (supertype in typeSystem.supertypes(typeSystem.typeConstructor(current))) {
                                deque.add(policy.transformType(state, supertype))
                            }
                        }
                    }
                    state.clear()
                    val collected = ArrayList<SimpleTypeRef>()
                    for (classType in classTypes) {
                        collected.addAll(collectMinimalSupertypes(state, classType, superConstructor))
                    }
                    collected
                }
                // Each candidate is refined. The refined result is used when it converts to a
                // simple type; otherwise the candidate is kept unchanged.
                val candidates = supertypes.map { typeSystem.asSimpleType(state.refineType(it)) ?: it }
                val size = candidates.size
                if (size != 0) {
                    if (size == 1) {
                        // A single candidate decides the check through its arguments alone.
                        return areArgumentsSubtypes(state, typeSystem.asArgumentList(candidates.first()), superSimple)
                    }
                    // While every parameter so far is declared out, the candidates' arguments at
                    // that index are intersected into one argument. Each of those arguments must
                    // be an invariant projection, or the check fails with an error. For example,
                    // with candidates Box<A> and Box<B> against Box<out T>, the intersection A & B
                    // is compared with T.
                    val arguments = TypeArgumentBuffer(typeSystem.parametersCount(superConstructor))
                    val count = typeSystem.parametersCount(superConstructor)
                    var anyNonOutParameter = false
                    for (index in 0 until count) {
                        // 2 marks an "out" parameter
                        anyNonOutParameter = anyNonOutParameter ||
                                typeSystem.parameterVariance(typeSystem.getParameter(superConstructor, index)) != 2
                        // anyNonOutParameter stays true once set, so the combined list is built
                        // only for the leading run of out parameters. The combined check below is
                        // skipped whenever a non-out parameter exists.
                        if (!anyNonOutParameter) {
                            val argumentTypes = candidates.map { candidate ->
                                val argument = typeSystem.getArgumentOrNull(candidate, index)
                                    ?.takeIf { typeSystem.argumentVariance(it) == 3 }
                                argument?.let { typeSystem.getType(it) }
                                    ?: error("Incorrect type: $candidate, subType: $subSimple, superType: $superSimple")
                            }
                            arguments.add(typeSystem.asTypeArgument(typeSystem.intersectTypes(argumentTypes)))
                        }
                    }
                    // When the combined list cannot be used or does not fit, the check succeeds if
                    // any single candidate's arguments fit. If the combined list passes, control
                    // reaches the final true.
                    if (anyNonOutParameter || !areArgumentsSubtypes(state, arguments, superSimple)) {
                        var result = false
                        for (candidate in candidates) {
                            if (!result) {
                                result = areArgumentsSubtypes(state, typeSystem.asArgumentList(candidate), superSimple)
                            }
                        }
                        return result
                    }
                } else {
                    // No supertype with the same constructor: only Nothing can be a subtype
                    val subConstructor = typeSystem.typeConstructor(subSimple)
                    // A class-typed subtype with no matching supertype can only be Nothing.
                    if (typeSystem.isClassTypeConstructor(subConstructor)) {
                        return typeSystem.isNothingConstructor(subConstructor)
                    }
                    // A Nothing subtype skips the search and reaches the final true. Any other
                    // subtype is searched for a supertype with the Nothing constructor, expanding
                    // only non-class nodes.
                    if (!typeSystem.isNothingConstructor(typeSystem.typeConstructor(subSimple))) {
                        state.initialize()
                        val deque = state.supertypesDeque!!
                        val visited = state.supertypesSet!!
                        deque.push(subSimple)
                        while (!deque.isEmpty()) {
                            if (visited.count > 1000) {
                                error("Too many supertypes for type: $subSimple. Supertypes = ${visited.joinToString()}")
                            }
                            val current = deque.pop()
                            if (visited.add(current)) {
                                val candidate = if (typeSystem.isClassType(current)) none else lowerIfFlexible
                                val policy = (if (candidate == none) null else candidate) ?: continue
                                for (supertype in typeSystem.supertypes(typeSystem.typeConstructor(current))) {
                                    val next = policy.transformType(state, supertype)
                                    if (typeSystem.isNothingConstructor(typeSystem.typeConstructor(next))) {
                                        state.clear()
                                        return true
                                    }
                                    deque.add(next)
                                }
                            }
                        }
                        state.clear()
                        return false
                    }
                }
            }
            return true
        }

        @JvmField
        val MODE_5 = ShellMode(5)
        @JvmField
        val MODE_6 = ShellMode(6)
        @JvmField
        val MODE_9 = ShellMode(9)
        @JvmField
        val MODE_10 = ShellMode(10)
        @JvmField
        val MODE_11 = ShellMode(11)
        @JvmField
        val MODE_12 = ShellMode(12)
        @JvmField
        val MODE_13 = ShellMode(13)
        @JvmField
        val MODE_14 = ShellMode(14)
        @JvmField
        val MODE_15 = ShellMode(15)
        @JvmField
        val MODE_16 = ShellMode(16)
        @JvmField
        val MODE_17 = ShellMode(17)
        @JvmField
        val MODE_18 = ShellMode(18)
        @JvmField
        val MODE_20 = ShellMode(20)
        @JvmField
        val MODE_22 = ShellMode(22)
        @JvmField
        val MODE_23 = ShellMode(23)
        @JvmField
        val MODE_24 = ShellMode(24)
        @JvmField
        val MODE_25 = ShellMode(25)
        @JvmField
        val MODE_26 = ShellMode(26)
        @JvmField
        val MODE_27 = ShellMode(27)
        @JvmField
        val MODE_29 = ShellMode(29)

        @JvmStatic
        fun captureArgument(
            typeSystem: TypeSystemOps,
            type: TypeRef,
            other: TypeRef
        ) {
            val simple = typeSystem.asSimpleType(type)
            if (simple is ClassifierType) {
                val captured = simple
                if (!typeSystem.isOldCapturedType(captured)) {
                    val constructor = typeSystem.capturedTypeConstructor(captured)
                    val projection = typeSystem.projection(constructor)
                    if (typeSystem.isStarProjection(projection) && typeSystem.captureStatus(captured) == 1) {
                        typeSystem.typeConstructorOfType(other)
                    }
                }
            }
        }

        @JvmField
        var logger: LogWriter? = null


        @JvmStatic
        fun isStableTypeVar(typeSystem: TypeSystemOps, type: TypeRef): Boolean {
            val constructor = typeSystem.typeConstructorOfType(type)
            if (typeSystem.isDenotable(constructor)) {
                typeSystem.isFlexibleType(type)
                if (!typeSystem.isDefinitelyNotNullType(type) &&
                    !typeSystem.isNotNullTypeParameter(type) &&
                    typeSystem.typeConstructor(typeSystem.lowerBoundIfFlexible(type)) ==
                    typeSystem.typeConstructor(typeSystem.upperBoundIfFlexible(type))
                ) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isStableCapture(typeSystem: TypeSystemOps, type: SimpleTypeRef): Boolean {
            if (typeSystem.isStubType(type)) return true
            if (type is ClassifierType) {
                val constructor = typeSystem.capturedTypeConstructor(type)
                val projection = typeSystem.projection(constructor)
                if (!typeSystem.isStarProjection(projection) &&
                    typeSystem.isStubType(typeSystem.upperBoundIfFlexible(typeSystem.getType(projection)))
                ) return true
            }
            return false
        }

        // ===========================================================================
        // TypeSystem
        // ===========================================================================
        @JvmStatic
        fun hasSupertypeMatch(
            typeSystem: TypeSystemOps,
            state: SubtypingState,
            type: SimpleTypeRef,
            other: SimpleTypeRef,
            checkSubtype: Boolean
        ): Boolean {
            val supers = typeSystem.possibleSupertypes(type)
            return supers.any {
                typeSystem.typeConstructorOfType(it) == typeSystem.typeConstructor(other) ||
                        (checkSubtype && isSubtype(MODE_0, state, other, it))
            }
        }

        @JvmStatic
        fun collectSupertypes(
            state: SubtypingState,
            type: SimpleTypeRef,
            constructor: TypeConstructorRef
        ): List<SimpleTypeRef> {
            val none = SupertypePolicies.NONE
            val typeSystem = state.typeSystem
            typeSystem.checkSupertypeConstructor(type, constructor)
            // A class-typed source against a non-class constructor returns an empty list without
            // any walk.
            if (typeSystem.isClassTypeConstructor(constructor) || !typeSystem.isClassType(type)) {
                // For a common final class constructor no walk is needed. The only possible match
                // is the type itself, which is checked below.
                if (!typeSystem.isCommonFinalClassConstructor(constructor)) {
                    val found = CompactList<SimpleTypeRef>()
                    state.initialize()
                    val deque = state.supertypesDeque!!
                    val visited = state.supertypesSet!!
                    deque.push(type)
                    while (!deque.isEmpty()) {
                        // The same 1000-supertype limit as in isSubtype guards against runaway
                        // hierarchies.
                        if (visited.count > 1000) {
                            error("Too many supertypes for type: $type. Supertypes = ${visited.joinToString()}")
                        }
                        val current = deque.pop()
                        if (visited.add(current)) {
                            val baseType = typeSystem.captureFromArguments(current) ?: current
                            val candidate = if (typeSystem.areEqualTypeConstructors(typeSystem.typeConstructor(baseType), constructor)) {
                                found.add(baseType)
                                none
                            } else if (typeSystem.argumentsCount(baseType) == 0) {
                                SupertypePolicies.LOWER_IF_FLEXIBLE
                            } else {
                                typeSystem.substitutionSupertypePolicy(baseType)
                            }
                            val policy = (if (candidate != none) candidate else null) ?: continue
                            for (supertype in typeSystem.supertypes(typeSystem.typeConstructor(current))) {
                                deque.add(policy.transformType(state, supertype))
                            }
                        }
                    }
                    state.clear()
                    return found
                }
                if (typeSystem.areEqualTypeConstructors(typeSystem.typeConstructor(type), constructor)) {
                    val supertype = typeSystem.captureFromArguments(type)
                    return listOf(supertype ?: type)
                }
            }
            return emptyList()
        }

        @JvmStatic
        fun collectMinimalSupertypes(
            state: SubtypingState,
            type: SimpleTypeRef,
            constructor: TypeConstructorRef
        ): List<SimpleTypeRef> {
            val list = collectSupertypes(state, type, constructor)
            val typeSystem = state.typeSystem
            if (list.size >= 2) {
                val filtered = list.filter { superType ->
                    val arguments = typeSystem.asArgumentList(superType)
                    val size = typeSystem.argumentListSize(arguments)
                    !(0 until size).any { index ->
                        val argumentType = typeSystem.getType(typeSystem.argumentAt(arguments, index))
                        typeSystem.asFlexibleType(argumentType) != null
                    }
                }
                if (filtered.isNotEmpty()) return filtered
            }
            return list
        }

        @JvmStatic
        fun findSpecificSupertype(
            typeSystem: TypeSystemOps,
            baseType: TypeRef,
            targetType: TypeRef
        ): TypeParameter? {
            val count = typeSystem.argumentsCount(baseType)
            for (i in 0 until count) {
                val argument = typeSystem.getArgument(baseType, i).takeUnless { typeSystem.isStarProjection(it) }
                val argumentType = argument?.let { typeSystem.getType(it) } ?: continue
                val bothCaptured =
                    typeSystem.isCapturedType(typeSystem.originalIfDefinitelyNotNull(typeSystem.lowerBoundIfFlexible(argumentType))) &&
                            typeSystem.isCapturedType(typeSystem.originalIfDefinitelyNotNull(typeSystem.lowerBoundIfFlexible(targetType)))
                if (argumentType == targetType ||
                    bothCaptured && typeSystem.typeConstructorOfType(argumentType) == typeSystem.typeConstructorOfType(targetType)
                ) {
                    return typeSystem.getParameter(typeSystem.typeConstructorOfType(baseType), i)
                }
                findSpecificSupertype(typeSystem, argumentType, targetType)?.let { return it }
            }
            return null
        }

        @JvmStatic
        fun toMutableCollection(descriptor: AbstractDescriptor): AbstractDescriptor {
            val fqName = DescriptorSupport.fqNameOf(descriptor)
            val mutable = CollectionMappings.readOnlyToMutable[fqName]
            if (mutable != null) {
                return BuiltInsSupport.builtInsOf(descriptor).classByFqName(mutable)
            }
            throw IllegalArgumentException("Given class $descriptor is not a read-only collection")
        }

        @JvmStatic
        fun toAnnotationValue(value: Any?, module: ModuleNode?): Constant? {
            return when (value) {
                is Byte -> ByteConstant(value)
                is Short -> ShortConstant(value)
                is Int -> IntConstant(value)
                is Long -> LongConstant(value)
                is Char -> CharConstant(value)
                is Float -> PrimitiveConstant(value)
                is Double -> PrimitiveConstant(value)
                is Boolean -> PrimitiveConstant(value)
                is String -> StringConstant(value)
                is ByteArray -> createArrayValue(value.toList(), module, PrimitiveKind.BYTE)
                is ShortArray -> createArrayValue(value.toList(), module, PrimitiveKind.SHORT)
                is IntArray -> createArrayValue(value.toList(), module, PrimitiveKind.INT)
                is LongArray -> createArrayValue(value.toList(), module, PrimitiveKind.LONG)
                is CharArray -> createArrayValue(value.toList(), module, PrimitiveKind.CHAR)
                is FloatArray -> createArrayValue(value.toList(), module, PrimitiveKind.FLOAT)
                is DoubleArray -> createArrayValue(value.toList(), module, PrimitiveKind.DOUBLE)
                is BooleanArray -> createArrayValue(value.toList(), module, PrimitiveKind.BOOLEAN)
                null -> NullConstant(null)
                else -> null
            }
        }

        @JvmStatic
        fun createArrayValue(list: List<*>, module: ModuleRef?, kind: PrimitiveKind): ArrayConstant {
            val values = list.toList().mapNotNull { toAnnotationValue(it, null) }
            if (module != null) {
                return TypedArrayConstant(values, module.builtIns().primitiveArrayType(kind))
            }
            return ArrayConstant(values) { target -> target.builtIns().primitiveArrayType(kind) }
        }

        // ===========================================================================
        // Types
        // ===========================================================================
        @JvmStatic
        fun areArgumentsSubtypes(
            state: SubtypingState,
            arguments: TypeArgumentList,
            superType: SimpleTypeRef
        ): Boolean {
            val typeSystem = state.typeSystem
            val constructor = typeSystem.typeConstructor(superType)
            val size = typeSystem.argumentListSize(arguments)
            val parameterCount = typeSystem.parametersCount(constructor)
            if (size == parameterCount && size == typeSystem.argumentsCount(superType)) {
                for (i in 0 until parameterCount) {
                    val superProjection = typeSystem.getArgument(superType, i)
                    if (typeSystem.isStarProjection(superProjection)) continue
                    val superArgument = typeSystem.getType(superProjection)
                    val subProjection = typeSystem.argumentAt(arguments, i)
                    typeSystem.argumentVariance(subProjection)
                    val subArgument = typeSystem.getType(subProjection)
                    val declaredVariance = typeSystem.parameterVariance(typeSystem.getParameter(constructor, i))
                    val projectionVariance = typeSystem.argumentVariance(superProjection)

                    // 3 marks an invariant position, 0 means the variances conflict
                    val effectiveVariance = if (declaredVariance == 3) projectionVariance
                    else if (projectionVariance == 3 || declaredVariance == projectionVariance) declaredVariance
                    else 0

                    // On a variance conflict, the state's errorTypesEqualToAnything flag becomes
                    // the answer for the whole list.
                    if (effectiveVariance == 0) return state.errorTypesEqualToAnything

                    if (effectiveVariance == 3) {
                        captureArgument(typeSystem, subArgument, superArgument)
                        captureArgument(typeSystem, superArgument, subArgument)
                    }

                    // The depth counter is shared through the state and is raised around each
                    // recursive argument check. Nesting deeper than 100 aborts with
                    // IllegalStateException.
                    if (state.argumentsDepth > 100) {
                        error("Arguments depth is too high. Some related argument: $subArgument")
                    }
                    state.argumentsDepth++
                    val result = when (EnumSupport.ordinalOf(effectiveVariance)) {
                        // The first branch reverses the direction, checking the supertype's
                        // argument against the candidate's. The second checks candidate below
                        // supertype, and the third requires equality in both directions.
                        0 -> isSubtype(MODE_0, state, superArgument, subArgument)
                        1 -> isSubtype(MODE_0, state, subArgument, superArgument)
                        2 -> isSameTypeLoose(state, subArgument, superArgument)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    state.argumentsDepth--
                    if (!result) return false
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun isSameTypeLoose(
            state: SubtypingState,
            a: TypeRef,
            b: TypeRef
        ): Boolean {
            val typeSystem = state.typeSystem
            if (a === b) return true
            if (isStableTypeVar(typeSystem, a) && isStableTypeVar(typeSystem, b)) {
                val refinedA = state.refineType(state.prepareType(a))
                val refinedB = state.refineType(state.prepareType(b))
                val lowerA = typeSystem.lowerBoundIfFlexible(refinedA)
                if (!typeSystem.areEqualTypeConstructors(
                        typeSystem.typeConstructorOfType(refinedA),
                        typeSystem.typeConstructorOfType(refinedB)
                    )
                ) {
                    return false
                }
                if (typeSystem.argumentsCount(lowerA) == 0) {
                    return typeSystem.hasFlexibleNullability(refinedA) ||
                            typeSystem.hasFlexibleNullability(refinedB) ||
                            typeSystem.isMarkedNullable(lowerA) == typeSystem.isMarkedNullable(typeSystem.lowerBoundIfFlexible(refinedB))
                }
            }
            return isSubtype(MODE_0, state, a, b) && isSubtype(MODE_0, state, b, a)
        }

        @JvmStatic
        fun findRootClass(member: ClassNode): ReflectionCacheNode? {
            var node: ClassNode = member
            while (node is ContainerNode) {
                if (node.kind() != 2) break
                node = node.overriddenMembers().singleOrNull() as ContainerNode? ?: return null
            }
            return node.cacheNode()
        }

        @JvmStatic
        fun isRecent(lastLoginTime: Long, now: Long): Boolean {
            return lastLoginTime > 0L && (now - lastLoginTime) < 30_000L
        }
    }
}
