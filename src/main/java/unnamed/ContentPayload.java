/*
 * Holds a byte payload with its ktor ContentType and a file name; only contentType is checked for
 * null.
 */
package unnamed;

import io.ktor.http.ContentType;

public final class ContentPayload {

    public final byte[] bytes;
    public final ContentType contentType;
    public final String fileName;

    public ContentPayload(byte[] bytes, ContentType contentType, String fileName) {
        contentType.getClass();
        this.bytes = bytes;
        this.contentType = contentType;
        this.fileName = fileName;
    }
}
