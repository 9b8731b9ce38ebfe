/*
 * Adapts a three-argument Kotlin function onto the invoker that the owner's invokerDelegate
 * yields. It reports that same owner as both its state node and its state core.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class CallbackInvoker extends BaseInvoker implements Function3 {

    public final StateNode owner;

    public CallbackInvoker(StateNode owner) {
        this.owner = owner;
    }

    // Forwards the call to the invoker held lazily by the owner
    @Override
    public final Object invoke(Object first, Object second, Object third) {
        ((CallbackInvoker) this.owner.invokerDelegate.getValue()).call(first, second, third);
        // Whatever call produces is dropped, so invoke always returns Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final StateProvider getStateNode() {
        return this.owner;
    }

    @Override
    public final StateCore getStateCore() {
        return this.owner;
    }
}
