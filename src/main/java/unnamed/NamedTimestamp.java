/*
 * A fixed name paired with a volatile timestamp that can be updated and read across threads.
 */
package unnamed;

public final class NamedTimestamp
{
    public final String name;
    public volatile long timestamp;

    public NamedTimestamp(final String name, final long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
