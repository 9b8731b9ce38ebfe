package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import java.util.List;

/**
 * Zero-argument task in which $arity acts as a mode. 0 runs collectEntries and passes the result
 * through toList. Any other value returns the result of listEntries directly.
 */
public final class ListSupplierTask extends Lambda implements Function0 {
    public final int $arity;
    public final MemberReader $session;
    public final MessageNode $fdVersion;
    public final int $storageVersion;

    public ListSupplierTask(MemberReader memberReader, MessageNode messageNode, int i, int i2) {
        super(0);
        this.$arity = i2;
        this.$session = memberReader;
        this.$fdVersion = messageNode;
        this.$storageVersion = i;
    }

    @Override
    public final Object invoke() {
        switch (this.$arity) {
            case 0: {
                ReaderContext context = this.$session.context;
                // When no container is found for the containing declaration, the result is
                // EmptyItems.INSTANCE, never null.
                OwnerContainer container = this.$session.containerOf(context.containingDeclaration);
                List list = container != null ? ListHelpers.toList(context.components.annotationLoader.collectEntries(container, this.$fdVersion, this.$storageVersion)) : null;
                return list == null ? EmptyItems.INSTANCE : list;
            }
            default: {
                ReaderContext context2 = this.$session.context;
                OwnerContainer container2 = this.$session.containerOf(context2.containingDeclaration);
                List list2 = container2 != null ? context2.components.annotationLoader.listEntries(container2, this.$fdVersion, this.$storageVersion) : null;
                return list2 == null ? EmptyItems.INSTANCE : list2;
            }
        }
    }
}
