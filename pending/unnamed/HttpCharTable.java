package unnamed;

public abstract class HttpCharTable {
    /**
     * Carriage return then line feed.
     */
    public static final byte[] CRLF = {13, 10};
    /**
     * Indexed by unsigned byte value 0–255. Every slot is filled by the static block.
     */
    public static final HttpChar[] TOKEN_TABLE = new HttpChar[256];

    static {
        for (int i = 0; i < 256; i++) {
            if (i == 9) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.HTAB);
            } else if (i == 10) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.LF);
            } else if (i == 13) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.CR);
            } else if (i == 32) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.SPACE);
            } else if (i == 58) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.COLON);
            } else if (i == 33 || i == 124 || i == 126 || i == 42 || i == 43 || i == 45 || i == 46 || i == 94 || i == 95 || i == 96 || i == 35 || i == 36 || i == 37 || i == 38 || i == 39) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.TCHAR);
            } else if (i >= 48 && i <= 57) {
                TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.DIGIT);
            } else {
                HttpCharType alpha = HttpCharType.ALPHA;
                if (i >= 65 && i <= 90) {
                    TOKEN_TABLE[i] = new HttpChar((byte) i, alpha);
                } else if (i >= 97 && i <= 122) {
                    TOKEN_TABLE[i] = new HttpChar((byte) i, alpha);
                } else if (i >= 33 && i <= 126) {
                    TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.VCHAR);
                } else if (i >= 128) {
                    TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.OTEXT);
                } else {
                    TOKEN_TABLE[i] = new HttpChar((byte) i, HttpCharType.CNTL);
                }
            }
        }
    }
}
