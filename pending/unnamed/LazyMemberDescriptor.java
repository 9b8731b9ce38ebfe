/*
 * Member reference whose c() result comes from a lazy holder made by f83.J with a g3 initializer
 * over this object; both constructors set up the holder the same way after the superclass
 * constructor.
 */
package unnamed;

public final class LazyMemberDescriptor extends p81 implements q71 {
    public final bb1 lazyValue;

    public LazyMemberDescriptor(i71 owner, String name, String signature, Object receiver) {
        super(owner, name, signature, receiver);
        g3 initializer = new g3(this, 17);
        this.lazyValue = f83.J(mc1.PUBLICATION, initializer);
    }

    @Override // unnamed.q71
    public final r71 c() {
        return (r71) this.lazyValue.getValue();
    }

    public LazyMemberDescriptor(i71 owner, u02 property) {
        super(owner, property);
        g3 initializer = new g3(this, 17);
        this.lazyValue = f83.J(mc1.PUBLICATION, initializer);
    }
}
