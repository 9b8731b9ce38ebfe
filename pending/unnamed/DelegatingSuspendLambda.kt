package unnamed

/**
 * Suspend lambda that runs [block] with itself as continuation and returns its result.
 */
class DelegatingSuspendLambda(
    val block: mk0,
    completion: cy?,
    val variant: Int
) : lv2(2, completion), qk0 {
    var label: Int = 0

    override fun create(value: Any?, completion: cy): cy {
        // A fresh instance starts at label 0, reuses the same block and turns any nonzero variant
        // into 1.
        return DelegatingSuspendLambda(block, completion, if (variant == 0) 0 else 1)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as cy) as DelegatingSuspendLambda).invokeSuspend(y53.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (this.label) {
            0 -> {
                qa2.p(result)
                val block = this.block
                // The label is set before the block runs, so a resume lands in state 1 and returns
                // the resumed value.
                this.label = 1
                return block.invoke(this)
            }
            1 -> {
                qa2.p(result)
                return result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
