/*
 * An HttpBody that also carries a label and a ResourceUrl. Its toString prints the label, user,
 * content type, header count and content length on one compact line.
 */
package unnamed;

public final class SessionInfo extends HttpBody {

    public java.lang.String label;

    public ResourceUrl user;

    public SessionInfo(java.lang.String label, ResourceUrl user, MimeType inContentType, HeaderList inHeaders, long contentLength) {
        super(inContentType, inHeaders, contentLength);
        this.label = label;
        this.user = user;
    }

    @Override
    public final java.lang.String toString() {
        java.lang.String label = this.label;
        ResourceUrl user = this.user;
        MimeType contentType = this.contentType;
        HeaderList headers = this.headers;
        // A null header list prints as h=-1 instead of throwing.
        java.lang.Object[] args = {label, user, contentType, Integer.valueOf(headers == null ? -1 : headers.size), Long.valueOf(getContentLength())};

        return java.lang.String.format("%s{u=%s,%s,h=%d,cl=%d}", args);
    }
}
