package unnamed;

/**
 * Request whose body fills 40 bytes from offset i. readBody reads nothing and returns 0.
 */
public final class PacketWriter extends SmbRequestBase implements RequestMessage {
    public byte cmd;
    public byte flags;
    public int treeId;
    public byte[] signature;

    public PacketWriter(SmbHeader smbHeader, int i) {
        super(smbHeader, i);
    }

    @Override
    public final int readBody(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int writeBody(int i, byte[] bArr) {
        TypeUtils2.putShort(i, 41L, bArr);
        bArr[i + 2] = this.cmd;
        bArr[i + 3] = this.flags;
        TypeUtils2.putInt(i + 4, this.treeId, bArr);
        TypeUtils2.putInt(i + 16, 0L, bArr);
        TypeUtils2.putInt(i + 20, 0L, bArr);
        // signature must hold at least 16 bytes, and it fills bytes i+24 to i+39. A null or
        // shorter array throws.
        System.arraycopy(this.signature, 0, bArr, i + 24, 16);
        TypeUtils2.putShort(i + 8, 0L, bArr);
        TypeUtils2.putInt(i + 12, 0L, bArr);
        // Always returns 40, whatever i is.
        return (i + 40) - i;
    }

    @Override
    public final int size() {
        return SmbMessageSizes.alignedSize(104, 0);
    }

    @Override
    public final void setSignature(byte[] bArr) {
        this.signature = bArr;
    }

    @Override
    public final SignedPacket createResponse(ConfigSource configSource) {
        // The response takes this request's cmd and flags along with the header from configSource.
        SmbHeader header = configSource.getConfig();
        byte b = this.cmd;
        byte b2 = this.flags;
        SmbResponse packet = new SmbResponse(header);
        packet.cmd = b;
        packet.flags = b2;
        return packet;
    }
}
