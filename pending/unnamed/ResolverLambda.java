/*
 * Selects one of three resolvers by tag. Cases 0 and 1 look up an integer id through x33.u against
 * the owner's context, while the default reads a name off a q22 value using its flag bits.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ResolverLambda extends za1 implements Function1 {

    public final int tag;
    public final l33 owner;

    public ResolverLambda(l33 self, int tag) {
        super(1);
        this.tag = tag;
        this.owner = self;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.tag) {
            case 0: {
                int id = ((Number) obj).intValue();
                h60 ctx = this.owner.a;
                sp q = x33.u(ctx.b, id);
                return q.c ? ctx.a.t.a(q, null) : pz0.W(ctx.a.b, q);
            }
            case 1: {
                int id = ((Number) obj).intValue();
                h60 ctx = this.owner.a;
                sp q = x33.u(ctx.b, id);
                if (!q.c) {
                    Object found = pz0.W(ctx.a.b, q);
                    if (found instanceof f70) {
                        return (f70) found;
                    }
                }
                // Null when q.c is set or when the lookup result is not an f70.
                return null;
            }
            default: {
                q22 it = (q22) obj;
                mk1 nameTable = this.owner.a.d;
                // Bit 0x100 wins over 0x200. When neither bit is set, the result is null, and when
                // only 0x200 is set, B is passed through nameTable.a.
                if ((it.i & 0x100) == 0x100) {
                    return it.A;
                } else {
                    return (it.i & 0x200) == 0x200 ? nameTable.a(it.B) : null;
                }
            }
        }
    }
}
