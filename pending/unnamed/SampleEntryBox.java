/*
 * Serializes a fixed-layout packet body into a byte array, made of header fields, two version
 * bytes, a 16-byte payload, a relative offset and the track id, and reports its size through
 * PacketSizes.
 */
package unnamed;

import java.util.Objects;

public final class SampleEntryBox extends SignedPacketBase implements PacketWriter {
    public byte majorVersion;
    public byte minorVersion;
    public TrackInfo track;
    public byte[] payload;

    public SampleEntryBox(SmbHeader smbHeader, int i) {
        super(smbHeader, i);
    }

    @Override
    public final int readData(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final SignedPacket createResponse(Config config) {
        return new SignedPacketImpl(config.getConfig(), 1);
    }

    @Override
    public final int size() {
        // Throws NullPointerException when no track is set, before the size is computed.
        Objects.requireNonNull(this.track);
        return PacketSizes.computeSize(104, 0);
    }

    @Override
    public final int writeData(int i, byte[] bArr) {
        // Layout from i: the 2-byte value 33 at i, the versions at i+2 and i+3, the 4-byte value 8
        // at i+4, the offset at i+8, zero at i+12, the payload at i+16 to i+31 and the 8-byte
        // track id at i+32; the return is always 40.
        TypeUtils2.writeInt2(i, 33L, bArr);
        bArr[i + 2] = this.majorVersion;
        bArr[i + 3] = this.minorVersion;
        TypeUtils2.writeInt4(i + 12, 0L, bArr);
        // payload must hold at least 16 bytes, or arraycopy throws.
        System.arraycopy(this.payload, 0, bArr, i + 16, 16);
        int i3 = i + 32;
        // Stores the distance from headerStart to the track id field, so headerStart 0 with i 64
        // stores 96.
        TypeUtils2.writeInt2(i + 8, i3 - this.headerStart, bArr);
        TypeUtils2.writeInt8(i3, this.track.id, bArr);
        TypeUtils2.writeInt4(i + 4, 8L, bArr);
        return (i + 40) - i;
    }

    @Override
    public final void setPayload(byte[] value) {
        this.payload = value;
    }
}
