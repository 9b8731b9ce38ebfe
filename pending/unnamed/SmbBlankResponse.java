/*
 * An SMB response with no parameter words and no data bytes. Every read and write hook returns 0,
 * so the inherited header is its only content.
 */
package unnamed;

public final class SmbBlankResponse extends SmbResponse {
    @Override
    public final int readBytes(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int readParameterWords(int i, byte[] bArr) {
        return 0;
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
        // The text wraps the superclass's description in this class's own tag, so header fields
        // still show up in logs.
        StringBuilder stringBuilder = new StringBuilder("SmbComBlankResponse[");
        stringBuilder.append(super.toString());
        stringBuilder.append("]");
        return new String(stringBuilder.toString());
    }

    public SmbBlankResponse(SmbHeader smbHeader) {
        super(smbHeader);
    }
}
