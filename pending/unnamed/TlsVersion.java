package unnamed;

/** TLS protocol versions with their wire codes. */
public enum TlsVersion {
    /**
     * Each code is the two-byte version: major 3, then minor.
     */
    SSL3(768),
    TLS10(769),
    TLS11(770),
    TLS12(771);

    public static final MediaTypeParser Companion = new MediaTypeParser(28);
    public static final TlsVersion[] VALUES = values();
    public final int code;

    TlsVersion(int code) {
        this.code = code;
    }
}
