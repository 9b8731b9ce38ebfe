/*
 * Four calendar spans declared from shortest to longest, so ordinal order follows length.
 */
package unnamed;

public enum TimePeriod {
    DAY,

    WEEK,

    MONTH,

    YEAR;
}
