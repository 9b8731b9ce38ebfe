/*
 * Captures an owner and the five arguments of one dispatch call, so the dispatch runs only when
 * invoke is called. Invoking walks owner.context.service.dispatcher and passes the request,
 * handler, mode, index and options in that order. It then converts the dispatcher's result to a
 * list.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeferredResultLambda extends Lambda implements Function0 {
    public final ResultOwner this$0;
    public final RequestData $this_execute$inlined;
    public final ResultHandler $resultHandler$inlined;
    public final int $mode$inlined;
    public final int $index$inlined;
    public final RequestOptions $options$inlined;

    public DeferredResultLambda(ResultOwner resultOwner, RequestData requestData, ResultHandler resultHandler, int mode, int index, RequestOptions requestOptions) {
        // Arity 0: the lambda takes no arguments.
        super(0);
        this.this$0 = resultOwner;
        this.$this_execute$inlined = requestData;
        this.$resultHandler$inlined = resultHandler;
        this.$mode$inlined = mode;
        this.$index$inlined = index;
        this.$options$inlined = requestOptions;
    }

    @Override
    public final Object invoke() {
        return ListUtils.toList(this.this$0.context.service.dispatcher.dispatch(this.$this_execute$inlined, this.$resultHandler$inlined, this.$mode$inlined, this.$index$inlined, this.$options$inlined));
    }
}
