package unnamed;

public abstract class TextPatterns {
    /**
     * Matches one character that is neither a Unicode letter nor a digit.
     */
    public static final DateRegex NON_ALPHANUMERIC_PATTERN = new DateRegex("[^\\p{L}\\p{Digit}]");
}
