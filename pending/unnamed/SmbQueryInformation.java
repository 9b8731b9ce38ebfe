package unnamed;

public final class SmbQueryInformation extends SmbResponse {
   @Override
   public final String toString() {
      return new String(FormBuilder.build((new StringBuilder()).append("SmbComQueryInformation[").append(super.toString()).append(",filename="), this.filename, "]"));
   }

   // Writes the buffer format marker followed by the file name.
   @Override
   public final int writeParameterBlock(int offset, byte[] buffer) {
      int start = offset + 1;
      buffer[offset] = (byte)4;
      // The returned length counts the marker byte. With offset 10 and writeString reporting 6
      // bytes, start is 11 and the result is 6 + 11 - 10 = 7.
      return this.writeString(this.filename, buffer, start) + start - offset;
   }

   /**
    * This request puts nothing in the data, setup or data-byte blocks; each of these reports zero
    * bytes.
    */
   @Override
   public final int writeDataBlock(int offset, byte[] buffer) {
      return 0;
   }

   @Override
   public final int writeSetupBytes(int offset, byte[] buffer) {
      return 0;
   }

   public SmbQueryInformation(SmbHeader header, byte command, String path) {
      super(header, command, path);
   }

   @Override
   public final int writeDataBytes(int offset, byte[] buffer) {
      return 0;
   }
}
