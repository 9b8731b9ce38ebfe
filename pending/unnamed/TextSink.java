/*
 * Encoder sink that writes one value into a TreeEncoder under a fixed tag, in one of two modes
 * chosen by the constructor. Kind 1 renders integer values as unsigned text literals. Kind 0 wraps
 * strings as JSON literals tied to a descriptor. All other calls fall through to CollectionsUtil.
 */
package unnamed;

public final class TextSink extends CollectionsUtil {
    /**
     * The two-argument constructor sets 1 and the descriptor constructor sets 0; every override
     * switches on this value.
     */
    public final int kind;
    public final TreeEncoder owner;
    public final String tag;
    /**
     * Holds the serializers module in kind 1 and the ValueDescriptor in kind 0, which is why it is
     * cast when used.
     */
    public final Object context;

    public TextSink(TreeEncoder owner, String tag) {
        this.kind = 1;
        this.owner = owner;
        this.tag = tag;
        this.context = owner.json.module;
    }

    @Override
    public void encodeString(String str) {
        switch (this.kind) {
            case 0:
                JsonLiteral literal = new JsonLiteral(str, false, (ValueDescriptor) this.context);
                this.owner.putElement(literal, this.tag);
                return;
            default:
                super.encodeString(str);
                return;
        }
    }

    public void putLiteral(String str) {
        JsonLiteral literal = new JsonLiteral(str, false, null);
        this.owner.putElement(literal, this.tag);
    }

    @Override
    public final SerialModule getModule() {
        switch (this.kind) {
            case 0:
                return this.owner.json.module;
            default:
                return (SerialModule) this.context;
        }
    }

    @Override
    public void encodeShort(short s) {
        switch (this.kind) {
            case 1:
                // Masking with 65535 reads the short as unsigned, so (short)-1 becomes 65535.
                putLiteral(String.valueOf(s & 65535));
                return;
            default:
                super.encodeShort(s);
                return;
        }
    }

    @Override
    public void encodeByte(byte b) {
        switch (this.kind) {
            case 1:
                // Same treatment for bytes: (byte)-1 & 255 gives 255.
                putLiteral(String.valueOf(b & 255));
                return;
            default:
                super.encodeByte(b);
                return;
        }
    }

    @Override
    public void encodeInt(int i) {
        switch (this.kind) {
            case 1:
                // Unsigned rendering, so -1 prints as 4294967295.
                putLiteral(Integer.toUnsignedString(i));
                return;
            default:
                super.encodeInt(i);
                return;
        }
    }

    @Override
    public void encodeLong(long j) {
        switch (this.kind) {
            case 1:
                putLiteral(Long.toUnsignedString(j));
                return;
            default:
                super.encodeLong(j);
                return;
        }
    }

    public TextSink(TreeEncoder owner, String tag, ValueDescriptor descriptor) {
        this.kind = 0;
        this.owner = owner;
        this.tag = tag;
        this.context = descriptor;
    }
}
