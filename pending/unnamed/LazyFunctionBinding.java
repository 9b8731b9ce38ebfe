/*
 * Pairs an owner and property with a function value held in a lazy holder from f83.J in
 * PUBLICATION mode; invoke and both accessors read that same holder, so the q81 is built on first
 * use.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public class LazyFunctionBinding extends a91 implements Function2 {
    public final bb1 lazyFunction;

    public LazyFunctionBinding(i71 owner, u02 property) {
        super(owner, property);
        r81 functionInitializer = new r81(this, 0);
        mc1 lazyMode = mc1.PUBLICATION;
        this.lazyFunction = f83.J(lazyMode, functionInitializer);
        r81 secondInitializer = new r81(this, 1);
        f83.J(lazyMode, secondInitializer);
    }

    @Override // unnamed.Function2
    public final w81 b() {
        return (q81) this.lazyFunction.getValue();
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A two-argument call is forwarded to the lazily obtained q81's call.
        return ((q81) this.lazyFunction.getValue()).call(obj, obj2);
    }

    @Override
    public final w81 y() {
        return (q81) this.lazyFunction.getValue();
    }
}
