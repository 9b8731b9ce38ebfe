package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.List;

/**
 * Builds entries from the kind's ordinal: 0 gives one entry with false, 1 gives one with true, and
 * any other ordinal gives an empty list. Reordering the enum's constants changes the result.
 */
public final class TypedEntryList extends EntryListProvider {
    @Override
    public final List computeEntries() {
        EntryDeclaration declaration = (EntryDeclaration) this.owner;
        int iOrdinal = declaration.kind.ordinal();
        if (iOrdinal == 0) {
            return CollectionsKt.listOf(RangeUtils.buildEntry(declaration, false));
        }
        if (iOrdinal != 1) {
            return EmptyItems.INSTANCE;
        }
        return CollectionsKt.listOf(RangeUtils.buildEntry(declaration, true));
    }

    public TypedEntryList(Type2 type2, EntryOrigin entryOrigin) {
        super(type2, entryOrigin);
    }
}
