/*
 * An SMB write reply whose only decoded value is count, which comes from the parameter words; the
 * other hooks read and write nothing.
 */
package unnamed;

public final class SmbWriteResponse extends SmbResponse {
    public long count;

    @Override
    public final int readBytes(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int readParameterWords(int i, byte[] bArr) {
        // Masking widens the 16-bit value without its sign, so raw 0xFFFF becomes 65535 rather
        // than -1; 8 is returned whatever was read.
        this.count = ByteUtils.swapShort(i, bArr) & 0xffffL;
        return 8;
    }

    @Override
    public final int writeBytes(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int writeParameterWords(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("SmbComWriteResponse[");
        stringBuilder.append(super.toString());
        stringBuilder.append(",count=");
        stringBuilder.append(this.count);
        stringBuilder.append("]");
        return new String(stringBuilder.toString());
    }

    public SmbWriteResponse(SmbHeader smbHeader) {
        super(smbHeader);
    }
}
