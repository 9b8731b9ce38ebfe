/*
 * Base for message bodies: iterating it walks the header fields, and the content length is read
 * from the Content-Length header the first time it is needed.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public abstract class HttpBody implements Iterable {
    public final HeaderFields headers;
    public MessageVersion contentType;
    public long contentLength;
    public FieldSupplier source;

    public HttpBody(MessageVersion messageVersion, HeaderFields headerFields, long j) {
        this.contentType = messageVersion;
        this.headers = headerFields;
        this.contentLength = j;
    }

    public final long getContentLength() {
        // Long.MIN_VALUE means the length is not yet known. The first call replaces it with the
        // parsed header value, or with -1 when the header is missing. If there are no headers at
        // all, it stays MIN_VALUE. A non-numeric value makes parseLong throw
        // NumberFormatException.
        if (this.contentLength == Long.MIN_VALUE) {
            HeaderFields headerFields = this.headers;
            if (headerFields != null) {
                HeaderField headerField = headerFields.find(HeaderName.CONTENT_LENGTH);
                this.contentLength = headerField == null ? -1L : Long.parseLong(headerField.value);
            }
        }
        return this.contentLength;
    }

    @Override
    public final Iterator iterator() {
        HeaderFields headerFields = this.headers;
        if (headerFields == null) {
            return Collections.emptyIterator();
        }
        return new HeaderIterator(headerFields);
    }
}
