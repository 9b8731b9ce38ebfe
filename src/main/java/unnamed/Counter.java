/*
 * Abstract tagged counter; increment reads getCount and writes back one more through setCount,
 * with no overflow check, so Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
 */
package unnamed;

public abstract class Counter {
    public abstract Object getTag();

    public abstract void setCount(int i);

    public abstract int getCount();

    public static void increment(Counter counter) {
        counter.setCount(counter.getCount() + 1);
    }
}
