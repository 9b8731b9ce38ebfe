/*
 * Defines three delivery-guarantee levels, each carrying the integer code 0, 1 or 2 returned by
 * getValue.
 */
package unnamed;

public enum QualityOfService implements HasValue {
    AT_MOST_ONCE(0),
    AT_LEAST_ONCE(0x01),
    EXACTLY_ONCE(0x02);

    public final int value;

    QualityOfService(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
