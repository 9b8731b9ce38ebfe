package unnamed;

/**
 * Keeps the message and the argument array as passed, without copying.
 */
public final class FormattedLogEntry
{
    public final String message;
    public final Object[] args;

    // The throwable is accepted but not kept
    public FormattedLogEntry(final Throwable t, final String message, final Object[] args) {
        this.message = message;
        this.args = args;
    }
}
