/*
 * An enum with a single constant that names the Transfer-Encoding header.
 */
package unnamed;

public enum HeaderName {
    TRANSFER_ENCODING
}
