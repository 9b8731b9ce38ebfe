/*
 * Storage backend abstraction: an availability check and lookup of a MailRecord by identifier.
 */
package unnamed;

public interface StorageClient {
    boolean isAvailable();

    MailRecord resolve(String identifier);
}
