/*
 * Stores an enum-valued bit field inside an int of flags and decodes it back to an entry.
 */
package unnamed;

public final class EnumFlagField extends FlagField {
    public final HasValue[] values;

    public EnumFlagField(int i, HasValue[] entries) {
        super(i, computeBitWidth(entries));
        this.values = entries;
    }

    // Number of bits needed to store the highest entry index
    private static int computeBitWidth(HasValue[] entries) {
        if (entries == null) {
            ExceptionThrowers.throwIllegalArgumentMessage("Argument for @NotNull parameter 'enumEntries' of kotlin/reflect/jvm/internal/impl/metadata/deserialization/Flags$EnumLiteFlagField.bitWidth must not be null");
            throw null;
        }
        // For 5 entries the last index is 4, binary 100, whose highest set bit is 2, so the width
        // is 3; a single entry still gets 1 bit.
        int length = entries.length - 1;
        if (length != 0) {
            for (int i = 31; -1 < i; i--) {
                if (((1 << i) & length) != 0) {
                    return i + 1;
                }
            }
            ThrowUtils.throwIllegalStateWithMessage(entries.getClass(), "Empty enum: ");
            throw null;
        }
        return 1;
    }

    public final Object fromFlags(int flags) {
        int width = this.bitWidth;
        int offset = this.offset;
        // With width 3 and offset 2 the mask is 28, so flags 20 give (20 & 28) >> 2 = 5, and the
        // entry whose getValue is 5 is returned, or null if none matches.
        int mask = ((1 << width) - 1) << offset;
        for (HasValue hasValue : this.values) {
            if (hasValue.getValue() == ((flags & mask) >> offset)) {
                return hasValue;
            }
        }
        return null;
    }
}
