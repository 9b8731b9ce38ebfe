/*
 * HTTP body that also carries a numeric code and a label, with a compact toString for logging.
 */
package unnamed;

public final class ProbeResult extends HttpBody {
   public final String label;
   public final int code;

   public ProbeResult(ContentTypeInfo contentType, int code, String label, HeaderBlock headers, long contentLength) {
      super(contentType, headers, contentLength);
      this.label = label;
      this.code = code;
   }

   @Override
   public final String toString() {
      ContentTypeInfo contentType = this.contentType;
      Integer code = this.code;
      HeaderBlock headers = this.headers;
      // For example, code 200, three headers and length 120 print as "<type>{s=200,h=3,cl=120}".
      // Null headers print h=-1, and the label is not shown.
      return String.format("%s{s=%d,h=%d,cl=%d}", contentType, code, headers == null ? -1 : headers.size, this.getContentLength());
   }
}
