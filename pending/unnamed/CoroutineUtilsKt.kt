/*
 * Top-level helpers that share only this package: HTTP status-line and unsigned decimal parsing,
 * error builders for null arguments and SQL failures, a cache lookup, connection negotiation,
 * reflected-type construction, and coroutine timeout and yield primitives. withTimeout and
 * withTimeoutOrNull both suspend through setupTimeout. setupTimeout arms a timer, runs the block
 * without dispatching it, and turns an immediate result into a return value or a thrown cause.
 * yieldCoroutine works directly on the intercepted continuation and its dispatcher, and may run
 * unconfined work inline instead of suspending.
 */
package unnamed

import android.database.SQLException
import java.net.ProtocolException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The first switch picks the parameter name and the second picks the method name, both from the
 * same index. For example, i = 4 gives "b" and "assertEqualTypeConstructors", and i = 0 falls to
 * the defaults "a" and "assertEqualTypes".
 */
inline fun throwNotNullArgumentError(i: Int): Nothing {
  val objects = arrayOfNulls<Any?>(3)
  when (i) {
    11, 6 -> objects[0] = "supertype"
    5, 10 -> objects[0] = "subtype"
    2, 7 -> objects[0] = "typeCheckingProcedure"
    8 -> objects[0] = "type"
    9 -> objects[0] = "typeProjection"
    1, 4 -> objects[0] = "b"
    else -> objects[0] = "a"
  }
  objects[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl"
  when (i) {
    3, 4 -> objects[2] = "assertEqualTypeConstructors"
    5, 6, 7 -> objects[2] = "assertSubtype"
    10, 11 -> objects[2] = "noCorrespondingSupertype"
    8, 9 -> objects[2] = "capture"
    else -> objects[2] = "assertEqualTypes"
  }
  val message = java.lang.String.format(
    "Argument for @NotNull parameter '%s' of %s.%s must not be null", *objects,
  )
  throw IllegalArgumentException(message)
}

/**
 * `use` closes the prepared statement even when step throws, and step is called exactly once.
 */
fun useResource(sql: String, connection: MailRecord) {
  connection.prepare(sql).use { it.step() }
}

/**
 * Only EndOfStreamException is rewrapped, with the original kept as the cause; any other failure
 * propagates unchanged. On success the two sides produced by the negotiation are bound to this
 * connection.
 */
suspend inline fun Connection.negotiate(
  firstPool: BufferPool, secondPool: BufferPool, resultService: AsyncResultService, context: CoroutineContext,
): ProcessService {
  val negotiation = Negotiation(firstPool, secondPool, resultService, context)

  try {
    negotiation.negotiate()
  } catch (e: EndOfStreamException) {
    throw NegotiationException("Negotiation failed due to EOS", e)
  }
  return ProcessService(negotiation.first, negotiation.second, this, context)
}

/**
 * Tracing "HTTP/1.1 404 Not Found": value[7] is '1', giving HTTP_1_1, and the code is read from
 * index 9 as 404. Index 12 is a space, so the message is "Not Found". "ICY 200" is treated as
 * HTTP_1_0 with code 200 and an empty message.
 */
internal fun parseStatusLine(value: String): StatusLine {
  val versionStart: Protocol
  val codeStart: Int

  when {
    value.startsWith("HTTP/1.") -> {
      // "HTTP/1.0 200 OK" or "HTTP/1.1 200 OK"
      if (value.length < 9 || value[8] != ' ') {
        throw ProtocolException("Unexpected status line: $value")
      }

      versionStart = when (value[7] - '0') {
        0 -> Protocol.HTTP_1_0
        1 -> Protocol.HTTP_1_1
        else -> throw ProtocolException("Unexpected status line: $value")
      }

      codeStart = 9
    }

    value.startsWith("ICY ") -> {
      // "ICY 200 OK"
      versionStart = Protocol.HTTP_1_0
      codeStart = 4
    }

    else -> {
      throw ProtocolException("Unexpected status line: $value")
    }
  }

  // At least three characters must follow codeStart for the status code.
  if (value.length < codeStart + 3) {
    throw ProtocolException("Unexpected status line: $value")
  }

  val code = try {
    Integer.parseInt(value.substring(codeStart, codeStart + 3))
  } catch (e: NumberFormatException) {
    throw ProtocolException("Unexpected status line: $value")
  }

  val message: String
  // Text after the code must be separated by a single space; a line that ends right after the
  // three digits gets an empty message.
  if (value.length > codeStart + 3) {
    if (value[codeStart + 3] != ' ') {
      throw ProtocolException("Unexpected status line: $value")
    }

    message = value.substring(codeStart + 4)
  } else {
    message = ""
  }

  return StatusLine(versionStart, code, message)
}

/**
 * Returns null for a star projection or when neither the cache nor argument resolution yields a
 * type. With no arguments, a cache keyed by nullability builds a simple type. Otherwise the
 * parameterized cache substitutes the arguments, and if that fails the arguments are resolved with
 * `strict` and a parameterized type is built. A type from this fallback is made nullable when the
 * source type is nullable.
 */
fun buildTypeWithArguments(
  validation: Validation,
  type: ReflectedType,
  strict: Boolean
): ResolvedType? {
  val classifier = CollectionsUtil.typeConstructor(type)
  val isNullable = type.isNullable()
  val iterable = type.arguments()
  val arrayList = ArrayList<ReflectedType>(if (iterable is Collection<*>) iterable.size else 10)
  for (projection in iterable) {
    val argumentType = projection.type
    if (argumentType == null) {
      Checks.rejectNull(argumentType, "Star projections in type arguments are not allowed, but had ")
      return null
    }
    arrayList.add(argumentType)
  }
  val result = (if (arrayList.isEmpty()) {
    val atrFactory =
      if (isNullable)
        Checkers.nullableCache
      else
        Checkers.nonNullCache
    atrFactory.simple(classifier)
  } else {
    val substitutorFactory =
      if (isNullable)
        Checkers.nullableParameterizedCache
      else
        Checkers.nonNullParameterizedCache
    substitutorFactory.replace(classifier, arrayList).getOrNull()
  }) ?: (if (arrayList.isEmpty()) {
    Validation.findContextual(validation, classifier)
    null
  } else {
    val resolved = OcSupport.resolveArguments(validation, arrayList, strict) ?: return null
    OcSupport.createParameterized(classifier, resolved) { arrayList }
  })?.let { if (isNullable) makeNullable(it) else it } ?: return null

  return result
}

/**
 * The timer handle is disposed through the completion handler, so it does not outlive the
 * coroutine. A block that throws synchronously is folded into FailedResult rather than escaping.
 * If the block suspends, or completeOnce reports WAITING_CHILDREN, the call returns
 * COROUTINE_SUSPENDED and completion arrives later through uCont.
 */
fun setupTimeout(coroutine: TimeoutCoroutine, block: suspend TimeoutCoroutine.() -> Any?): Any? {
  val handle = timeoutDelay(coroutine.uCont.context).invokeOnTimeout(coroutine.time, coroutine, coroutine.context)
  attachCompletionHandler(coroutine, HandleDisposer(handle), 3)
  var result: Any? = try {
    block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
  } catch (e: Throwable) {
    FailedResult(e, false)
  }
  var returned: Any? = COROUTINE_SUSPENDED
  if (result !== COROUTINE_SUSPENDED) {
    val state = coroutine.completeOnce(result)
    if (state !== WAITING_CHILDREN) {
      if (state is FailedResult) {
        val cause = state.cause
        // Only a timeout raised by this coroutine is swallowed here
        if (cause !is TimeoutSignal || cause.coroutine !== coroutine) {
          throw cause
        }
        // When the state is this coroutine's own timeout but the block itself failed, the block's
        // exception wins. Otherwise the block's raw result is returned.
        if (result is FailedResult) {
          throw result.cause
        }
      } else {
        result = unwrapState(state)
      }
      returned = result
    }
  }
  return returned
}

/**
 * For example, errorCode 5 with "busy" throws "Error code: 5, message: busy".
 */
fun throwSqlError(errorCode: Int, message: String): Nothing {
  val prefix = "Error code: $errorCode"
  throw SQLException(prefix + ", message: " + message)
}

/**
 * A cache miss delegates to EntryFactory.create.
 */
fun entryFor(key: LookupKey): CachedEntry {
  val entry = EntryCache.entries.get(key) as CachedEntry?
  if (entry == null) {
    return EntryFactory.create(key)
  }
  return entry
}

/**
 * Returns null for an empty string, a lone "+", any leading character below '0' other than '+', or
 * any non-digit. For "4294967296": before the last digit the result is 429496729, which exceeds
 * the first limit, so the limit narrows to 429496729. Then 4294967290 + 6 wraps to 0, and that
 * wraparound check returns null. "4294967295" fits and is stored as the Int bit pattern -1.
 */
internal fun parseUnsignedInt(s: String): UnsignedIntValue? {
  val radix = 10
  ConstantFactory.validateRadix(radix)
  val len = s.length
  if (len == 0) {
    return null
  }
  var pos = 0
  val char = s[0]
  if (char < '0') {
    if (len == 1 || char != '+') {
      return null
    }
    pos++
  }
  // UInt.MAX_VALUE / 36, narrowed to the limit for this radix once exceeded
  var maxValue = 119304647
  var result = 0
  while (pos < len) {
    val digit = Character.digit(s[pos].code, radix)
    if (digit < 0) {
      return null
    }
    // A second excess, after the limit has already narrowed, means the next multiply would
    // overflow.
    if (result.toUInt() > maxValue.toUInt()) {
      if (maxValue != 119304647) {
        return null
      }
      maxValue = Integer.divideUnsigned(-1, radix)
      if (result.toUInt() > maxValue.toUInt()) {
        return null
      }
    }
    val propValue = result * radix
    result = propValue + digit
    // A sum smaller than the product, compared unsigned, means the add wrapped.
    if (result.toUInt() < propValue.toUInt()) {
      return null
    }
    pos++
  }
  return UnsignedIntValue(result)
}

/**
 * Same algorithm as parseUnsignedInt but on 64 bits, with the digit widened as an unsigned value
 * before the add.
 */
internal fun parseUnsignedLong(s: String): UnsignedLongValue? {
  val radix = 10
  ConstantFactory.validateRadix(radix)
  val len = s.length
  if (len == 0) {
    return null
  }
  var pos = 0
  val char = s[0]
  if (char < '0') {
    if (len == 1 || char != '+') {
      return null
    }
    pos++
  }
  // ULong.MAX_VALUE / 36, narrowed to the limit for this radix once exceeded
  var maxValue = 512409557603043100L
  var result = 0L
  while (pos < len) {
    val digit = Character.digit(s[pos].code, radix)
    if (digit < 0) {
      return null
    }
    if (java.lang.Long.compareUnsigned(result, maxValue) > 0) {
      if (maxValue != 512409557603043100L) {
        return null
      }
      maxValue = java.lang.Long.divideUnsigned(-1, radix.toLong())
      if (java.lang.Long.compareUnsigned(result, maxValue) > 0) {
        return null
      }
    }
    val propValue = result * radix
    result = propValue + (digit.toLong() and 0xffffffffL)
    if (java.lang.Long.compareUnsigned(result, propValue) < 0) {
      return null
    }
    pos++
  }
  return UnsignedLongValue(result)
}

/**
 * A non-positive timeout throws at once without running the block, and the signal carries no
 * coroutine.
 */
suspend fun withTimeout(timeMillis: Long, block: suspend TimeoutCoroutine.() -> Any?): Any? {
  if (timeMillis <= 0L) throw TimeoutSignal("Timed out immediately", null)
  return suspendCoroutineUninterceptedOrReturn { uCont ->
    setupTimeout(TimeoutCoroutine(timeMillis, uCont), block)
  }
}

/**
 * A non-positive timeout returns null without running the block. `coroutine` records this call's
 * instance, so only a TimeoutSignal raised by it becomes null.
 */
suspend fun withTimeoutOrNull(timeMillis: Long, block: suspend TimeoutCoroutine.() -> Any?): Any? {
  if (timeMillis <= 0L) return null
  var coroutine: TimeoutCoroutine? = null
  try {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
      val coro = TimeoutCoroutine(timeMillis, uCont)
      coroutine = coro
      setupTimeout(coro, block)
    }
  } catch (e: TimeoutSignal) {
    // Return null if it's our exception, otherwise propagate it upstream
    if (e.coroutine === coroutine) {
      return null
    }
    throw e
  }
}

/**
 * checkActive runs first. A continuation that is not a DispatchingContinuation returns Unit
 * without suspending. If the dispatcher needs dispatch, the yield is queued and the coroutine
 * suspends. Otherwise the YieldContext marker lets the dispatcher report an unconfined case.
 */
suspend fun yieldCoroutine(): Unit = suspendCoroutineUninterceptedOrReturn sc@{ uCont ->
  val context = uCont.context
  checkActive(context)
  val dispatched = uCont.intercepted() as? DispatchingContinuation ?: return@sc Unit
  val dispatcher = dispatched.dispatcher
  val outcome: Any
  if (dispatcher.isDispatchNeeded(context)) {
    dispatched.pendingState = Unit
    dispatched.resumeMode = 1
    dispatcher.dispatchYield(context, dispatched)
    outcome = COROUTINE_SUSPENDED
  } else {
    val yieldContext = YieldContext(YieldContext.Key)
    val yieldingContext = context + yieldContext
    dispatched.pendingState = Unit
    dispatched.resumeMode = 1
    dispatcher.dispatchYield(yieldingContext, dispatched)
    if (yieldContext.wasUnconfined) {
      val eventLoop = currentEventLoop()
      val queue = eventLoop.unconfinedQueue
      // With no queued unconfined work there is nothing to yield to, so execution continues at
      // once.
      if (queue?.isEmpty() ?: true) {
        outcome = Unit
      } else if (eventLoop.useCount < 4294967296L) {
        // The use count is raised around the inline run and lowered in finally, even when run
        // throws.
        eventLoop.incrementUseCount(true)
        try {
          dispatched.run()
          while (eventLoop.processUnconfinedEvent()) {}
        } catch (e: Throwable) {
          dispatched.handleFatalException(e, null)
        } finally {
          eventLoop.decrementUseCount(true)
        }
        outcome = Unit
      } else {
        dispatched.pendingState = Unit
        dispatched.resumeMode = 1
        eventLoop.dispatchUnconfined(dispatched)
        outcome = COROUTINE_SUSPENDED
      }
    } else {
      outcome = COROUTINE_SUSPENDED
    }
  }
  if (outcome === COROUTINE_SUSPENDED) outcome else Unit
}
