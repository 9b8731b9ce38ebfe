/*
 * Prepared-statement contract: bind parameters by index, step through result rows, then read typed
 * column values; closing comes from AutoCloseable.
 */
package unnamed;

public interface SqlStatement extends AutoCloseable {
    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindNull(int index);

    void reset();

    void clearBindings();

    boolean step();

    boolean isNull(int index);

    long getLong(int index);

    double getDouble(int index);

    String getString(int index);

    int getColumnCount();

    String getColumnName(int index);

    /**
     * Reads column 0 as a long, so any nonzero value, such as 2 or -1, counts as true.
     */
    default boolean getBoolean() {
        return this.getLong(0) != 0L;
    }
}
