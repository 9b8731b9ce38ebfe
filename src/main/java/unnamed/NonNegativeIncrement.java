package unnamed;

import java.util.function.IntUnaryOperator;

/**
 * For example, -5 maps to 0. Integer.MAX_VALUE wraps to MIN_VALUE on the add and so also maps to
 * 0.
 */
public final class NonNegativeIncrement implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int i) {
        // Adds 1 and never returns a negative value
        return Math.max(0, i + 1);
    }
}
