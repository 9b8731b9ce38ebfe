/*
 * Lazily yields a type for a TypeHolder, which is also a DeclarationNode: kind 0 returns bh.a with
 * false, and any other kind asks the owner's scope for a type, falling back to
 * Equality.fallbackType with ShellMode.FALLBACK when findType returns null.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyTypeSupplier extends Lambda implements Function0 {
    public final int kind;
    public final TypeHolder source;

    public LazyTypeSupplier(TypeHolder typeHolder, int i) {
        super(0);
        this.kind = i;
        this.source = typeHolder;
    }

    @Override
    public final Object invoke() {
        DeclarationNode declarationNode = this.source;
        switch (this.kind) {
            case 0:
                return bh.a(declarationNode, false);
        }
        a12 typeReference = declarationNode.getOwner().getScope().findType();
        if (typeReference == null) {
            return Equality.fallbackType(declarationNode.getOwner().getScope(), ShellMode.FALLBACK);
        }
        return typeReference;
    }
}
