/*
 * Holds one shared regex that matches any single character that is neither a Unicode letter nor a
 * digit.
 */
package unnamed;

import kotlin.text.Regex;

public abstract class TextPatterns {
    public static final Regex NON_ALPHANUMERIC_PATTERN = new Regex("[^\\p{L}\\p{Digit}]");
}
