/*
 * Collects standalone helpers that share no state: builders that check a serial name and wrap a
 * DescriptorBuilder in a SerialDescriptorImpl, Room transaction helpers, a byte copier bounded by
 * a limit, digest lookup by identifier and by name, type simplification, a reader drain, and
 * system property readers with range checks. performInTransaction either runs its block in place
 * or passes it to runInTransactionExecutor. runInTransactionExecutor then uses a dispatcher from
 * the coroutine context, or else the database's transaction executor. simplifyType and
 * simplifyUnionType recurse into each other through union members.
 */
package unnamed

import java.io.BufferedOutputStream
import java.io.Reader
import java.io.StringWriter
import java.util.LinkedHashSet
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Runs builderAction on a fresh DescriptorBuilder before construction, so the element count handed
 * to SerialDescriptorImpl is the number of elements the action added. A blank name throws before
 * any builder exists.
 */
public fun buildClassSerialDescriptor(
  serialName: String,
  vararg typeParameters: SerialDescriptor,
  builderAction: (DescriptorBuilder.() -> Unit)
): SerialDescriptorImpl {
  if (serialName.isBlank()) ExceptionThrowers.throwIllegalArgumentMessage("Blank serial names are prohibited")
  val builder = DescriptorBuilder(serialName)
  builderAction(builder)
  return SerialDescriptorImpl(serialName, StructureKind.CLASS, builder.elements.size, typeParameters.asList(), builder)
}

public fun buildSerialDescriptor(
  serialName: String,
  kind: SerialKind,
  vararg typeParameters: SerialDescriptor,
  builderAction: (DescriptorBuilder.() -> Unit)
): SerialDescriptorImpl {
  if (serialName.isBlank()) ExceptionThrowers.throwIllegalArgumentMessage("Blank serial names are prohibited")
  // CLASS is refused here so class descriptors go only through buildClassSerialDescriptor; any
  // other kind with a non-blank name is accepted.
  if (kind == StructureKind.CLASS) ExceptionThrowers.throwIllegalArgumentMessage("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
  val builder = DescriptorBuilder(serialName).apply(builderAction)
  return SerialDescriptorImpl(serialName, kind, builder.elements.size, typeParameters.asList(), builder)
}

/**
 * With no builder action the builder stays as constructed, so the element count is whatever a new
 * DescriptorBuilder holds.
 */
public fun buildSerialDescriptor(serialName: String, kind: SerialKind, vararg typeParameters: SerialDescriptor): SerialDescriptorImpl {
  if (serialName.isBlank()) ExceptionThrowers.throwIllegalArgumentMessage("Blank serial names are prohibited")
  if (kind == StructureKind.CLASS) ExceptionThrowers.throwIllegalArgumentMessage("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
  val builder = DescriptorBuilder(serialName)
  return SerialDescriptorImpl(serialName, kind, builder.elements.size, typeParameters.asList(), builder)
}

public suspend fun <R> RoomDatabase.performInTransaction(block: suspend () -> R): R {
  // The block runs in place when compatibility mode finds an open database already in a
  // transaction, or when the context carries a TransactionElement, so nested calls are not
  // dispatched again.
  return if (inCompatibilityMode() && isOpenInternal && inTransaction()) {
    block()
  } else if (coroutineContext[TransactionElement.Key] != null) {
    block()
  } else {
    // Only reached when the context carries no TransactionElement; the block is then handed to the
    // transaction executor.
    runInTransactionExecutor(block)
  }
}

/**
 * Non-zero input is reduced by toKindCode and remapped: code 0 gives 3, while 1 and 2 pass through
 * unchanged. Any other code throws as unsupported.
 */
public fun convertResultKind(it: Int): Int = when (it) {
  // 0 stands for a missing value
  0 -> throw NullPointerException()
  else -> when (ResponseUtils.toKindCode(it)) {
    0 -> 3
    1 -> 1
    2 -> 2
    else -> ExceptionThrowers.throwUnsupported()
  }
}

public suspend fun BufferPool.copyBytesLimited(
  destination: BufferedOutputStream,
  limit: Long
): Long {

  // A negative limit fails before a buffer is borrowed, so nothing needs recycling.
  require(limit >= 0) { "Limit shouldn't be negative: $limit" }

  val buffer = BufferCache.instance.borrow()
  try {
    val bufferSize = buffer.size.toLong()
    var copied: Long = 0
    while (copied < limit) {
      // Each read asks for the smaller of the remaining budget and the buffer size; with limit 10
      // and a 4-byte buffer, reads request 4, 4, then 2.
      val maxLength = minOf(limit - copied, bufferSize)
      val n = read(buffer, 0, maxLength.toInt())
      // Hitting -1 ends early and returns the count copied so far; a read of 0 bytes writes
      // nothing and loops again.
      if (n == -1) {
        break
      }
      if (n > 0) {
        destination.write(buffer, 0, n)
        copied += n.toLong()
      }
    }
    return copied
  } finally {
    // The buffer returns to the cache even when a read or write throws.
    BufferCache.instance.recycle(buffer)
  }
}

public suspend fun SessionHandle.runSuspending(id: String) {
  withStatement(id, JsonInitializer(18))
}

public fun GetDigestAlgorithm(algorithmId: DigestAlgorithmId): Digest {

  val algorithm = algorithmId.algorithm
  val digest: Digest =
    if (algorithm.matches(Oiw.sha1)) {
      val state = DigestConstants.state
      val sha1 = SHA1Digest()
      sha1.workspace = IntArray(80)
      sha1.reset()
      sha1
    } else if (algorithm.matches(Nist.sha224)) {
      val state = DigestConstants.state
      val sha224 = SHA224Digest()
      sha224.workspace = IntArray(64)
      sha224.reset()
      sha224
    } else if (algorithm.matches(Nist.sha256)) {
      val state = DigestConstants.state
      SHA256Digest()
    } else if (algorithm.matches(Nist.sha384)) {
      val state = DigestConstants.state
      SHA384Digest()
    } else if (algorithm.matches(Nist.sha512)) {
      val state = DigestConstants.state
      SHA512Digest()
    } else {
      ErrorReporting.throwWithValue(algorithm, "unrecognised OID in digest algorithm identifier: ")
    }
  return digest
}

/**
 * Names match exactly, case included, and only the SHA-1 identifier carries an explicit DerNull
 * parameter.
 */
public fun digestAlgorithmId(id: String) = when (id) {
  "SHA-1" -> DigestAlgorithmId(Oiw.sha1, DerNull.INSTANCE)
  "SHA-224" -> DigestAlgorithmId(Nist.sha224)
  "SHA-256" -> DigestAlgorithmId(Nist.sha256)
  "SHA-384" -> DigestAlgorithmId(Nist.sha384)
  "SHA-512" -> DigestAlgorithmId(Nist.sha512)
  else -> ExceptionThrowers.throwIllegalArgumentMessage("unrecognised digest algorithm: " + id)
}

public fun TypeNode.simplifyType(): TypeNode {
  // Tries the platform wrapper first, then union simplification, and falls back to this type with
  // nullability off when both give null.
  return PlatformHelper.wrapIfEligible(this, false) ?: simplifyUnionType() ?: withNullability(false)
}

public fun TypeNode.simplifyUnionType(): TypeBase? {
  val unionType = this.constructor as? UnionType ?: return null
  var changed = false
  // Only members accepted by isUnionMember are unwrapped and simplified recursively. If none
  // qualify, changed stays false and null is returned, so simplifyType moves to its next option.
  val simplified = unionType.types.map { member ->
    if (TypeChecks.isUnionMember(member)) {
      val result = member.unwrap().simplifyType()
      changed = true
      result
    } else {
      member
    }
  }
  val rebuilt = if (!changed) {
    null
  } else {
    var alternative = unionType.alternative
    // The alternative is simplified under the same membership test as the members.
    if (alternative != null && TypeChecks.isUnionMember(alternative)) {
      alternative = alternative.unwrap().simplifyType()
    }
    // results of these two calls are unused
    simplified.isEmpty()
    // The LinkedHashSet drops duplicate members but keeps first-seen order, so [A, B, A] becomes
    // {A, B}.
    val members = LinkedHashSet(simplified)
    members.hashCode()
    UnionType(members).also { it.alternative = alternative }
  }
  return rebuilt?.toTypeBase()
}

public fun Reader.readAllText(): String {
  val writer = StringWriter()
  val buffer = CharArray(DEFAULT_BUFFER_SIZE)
  var charsRead = read(buffer)
  // Reading stops only when read reports a negative count; a zero-length read appends nothing and
  // continues.
  while (charsRead >= 0) {
    writer.write(buffer, 0, charsRead)
    charsRead = read(buffer)
  }
  return writer.toString()
}

public fun getLongProperty(name: String, defaultValue: Long, minValue: Long, maxValue: Long): Long {
  val state = SystemPropsHolder.state
  // An absent property, or one the security manager blocks, yields defaultValue. A present value
  // that is not numeric or lies outside the range throws instead; with range 1..10, "0" throws and
  // "7" returns 7.
  val value = try {
    System.getProperty(name)
  } catch (e: SecurityException) {
    null
  } ?: return defaultValue
  val parsed = value.toLongOrNull()
    ?: error("System property '$name' has unrecognized value '$value'")
  if (parsed !in minValue..maxValue) {
    error("System property '$name' should be in range $minValue..$maxValue, but is '$parsed'")
  }
  return parsed
}

// bit 8 of flags selects Int.MAX_VALUE as the upper bound
public fun getIntProperty(defaultValue: Int, flags: Int, name: String): Int =
  getLongProperty(name, defaultValue.toLong(), 1L, if ((flags and 8) != 0) Int.MAX_VALUE.toLong() else 2097150L).toInt()

public infix fun TypeBase.mergeTypes(other: TypeBase): TypeBase {
  // A nothing-type receiver is returned unchanged and other is dropped; otherwise both go into a
  // CombinedType, receiver first.
  val canUnpackNothingType = this.isNothingType()
  return if (canUnpackNothingType) this else CombinedType(this, other)
}

public suspend fun <R> RoomDatabase.runInTransactionExecutor(block: suspend () -> R): R {
  val transactionBlock: suspend CoroutineScope.() -> R = { block() }
  val dispatcher = coroutineContext[TransactionDispatcherElement.Key]?.dispatcher
  // When the context supplies a dispatcher, the block runs on it through withContext. Otherwise
  // the continuation, the database and the block are wrapped in a TransactionRunnable and
  // submitted to transactionExecutor.
  if (dispatcher != null) {
    return withContext(dispatcher, transactionBlock)
  }
  return suspendCancellableCoroutine { continuation ->
    try {
      transactionExecutor.execute(
        TransactionRunnable(continuation, this, transactionBlock)
      )
    } catch (ex: RejectedExecutionException) {
      // A refused submission cancels the coroutine with an IllegalStateException whose cause is
      // the rejection, rather than letting the rejection escape from execute.
      continuation.cancel(
        IllegalStateException(
          "Unable to acquire a thread to perform the database transaction.",
          ex
        )
      )
    }
  }
}
