/*
 * Runs block as a two-state suspend lambda: invoke creates a fresh instance and starts it. State 0
 * calls block with this instance as continuation and returns its result, COROUTINE_SUSPENDED
 * included. If block suspended, resuming enters state 1, which rethrows a failure or returns the
 * resumed value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda that runs [block] with itself as continuation and returns its result.
 */
class DelegatingSuspendLambda(
    val block: Function1<Any?, Any?>,
    completion: Continuation<*>?,
    val variant: Int
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Any nonzero variant becomes 1.
        return DelegatingSuspendLambda(block, completion, if (variant == 0) 0 else 1)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as DelegatingSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                result.getOrThrow()
                val block = this.block
                this.label = 1
                return block.invoke(this)
            }
            1 -> {
                result.getOrThrow()
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
