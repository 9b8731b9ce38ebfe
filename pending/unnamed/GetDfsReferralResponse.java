/*
 * Models the reply to a Trans2 DFS referral request, decoding its data block into a buffer and
 * reporting nothing for the parameter block.
 */
package unnamed;

public final class GetDfsReferralResponse extends Trans2Response {
    public final DataBuffer buffer;

    public GetDfsReferralResponse(SmbHeader smbHeader) {
        super(smbHeader);
        this.buffer = new DataBuffer();
    }

    @Override
    public final boolean isDfsResponse() {
        return true;
    }

    @Override
    public final int readDataBlock(byte[] bArr, int i, int i2) {
        // The offset works out to i itself, so decoding starts at the given index with i2 passed
        // through, and the decoder's return value becomes the result.
        int i3 = i - i;
        return this.buffer.decode(bArr, i3 + i, i2);
    }

    @Override
    public final int readParameterBlock(byte[] bArr) {
        // Returns zero without reading the array.
        return 0;
    }

    @Override
    public final String toString() {
        return new String("Trans2GetDfsReferralResponse[" + super.toString() + ",buffer=" + this.buffer + "]");
    }
}
