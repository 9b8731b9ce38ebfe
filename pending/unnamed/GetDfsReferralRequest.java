/*
 * Builds a Transaction2 request whose data section is the given filename. It sends no request data
 * and no parameters, and allows up to 4096 bytes of response data. Its flag section is the
 * sub-command byte followed by a zero.
 */
package unnamed;

public final class GetDfsReferralRequest extends Transaction2Request {

    public final EmptyCounts filename;

    public GetDfsReferralRequest(SmbHeader connection, String filename) {
        super(connection, (byte) 50, (byte) 16);
        this.filename = new EmptyCounts(filename, 0);
        totalDataCount = 0;
        maxParameterCount = 0;
        maxDataCount = 4096;
    }

    @Override
    public final int decodeData(int offset, byte[] data) {
        // Response data is not parsed here: returning 0 reports no bytes consumed.
        return 0;
    }

    @Override
    public final int encodeFileName(byte[] data) {
        return filename.encode(0, data);
    }

    @Override
    public final String toString() {
        return new String(FormBuilder.build(new StringBuilder("Trans2GetDfsReferral[")
                .append(super.toString()).append(",maxReferralLevel=0x3,filename="), path, "]"));
    }

    @Override
    public final int writeFlags(int offset, byte[] data) {
        data[offset] = subCommand;
        data[offset + 1] = 0;
        // The returned count tells the caller how far to advance past the two bytes just written.
        return 2;
    }
}
