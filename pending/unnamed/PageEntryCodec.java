/*
 * Request message with no variable-length part. Its fixed body is two 2-byte fields: the value 4
 * at the offset and zero right after it. Responses are decoded by a PageEntryResponse built from
 * the session's config. The message size is reported through MessageBase.paddedSize.
 */
package unnamed;

public final class PageEntryCodec extends MessageRequest {
   public PageEntryCodec(SmbHeader config, int command) {
      super(config, command);
   }

   @Override
   public final int getEncodedLength(int offset, byte[] buffer) {
      return 0;
   }

   @Override
   public final int encodeTo(int offset, byte[] buffer) {
      TypeUtils2.putInt2(offset, 4L, buffer);
      TypeUtils2.putInt2(offset + 2, 0L, buffer);
      // The return value is the number of bytes written, which covers both 2-byte fields.
      return 4;
   }

   @Override
   public final MessageResponse createDecoder(SessionContext session) {
      return new PageEntryResponse(session.getConfig(), 0);
   }

   @Override
   public final int size() {
      return MessageBase.paddedSize(68, 0);
   }
}
