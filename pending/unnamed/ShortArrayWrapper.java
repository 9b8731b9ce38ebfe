package unnamed;

/**
 * Keeps the array returned by IdValidator.toBackingArray for the given shorts in a final field.
 */
public final class ShortArrayWrapper extends FailCounterKt {
    public final short[] values;

    public ShortArrayWrapper(short[] sArr) {
        this.values = IdValidator.toBackingArray(sArr);
    }
}
