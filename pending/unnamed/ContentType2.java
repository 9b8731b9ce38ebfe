/*
 * Enum of four content types keyed by the numeric codes 20 to 23, plus a table for looking up a
 * constant by its code.
 */
package unnamed;

public enum ContentType2 {
    ChangeCipherSpec(20),
    Alert(21),
    Handshake(22),
    ApplicationData(23);

    public static final Companion2 Companion = new Companion2();
    public static final ContentType2[] BY_CODE;
    public final int code;

    static {
        // BY_CODE has one slot for each code from 0 to 255, filled by scanning values().
        // BY_CODE[22] is Handshake, and codes with no constant, such as 0, hold null.
        ContentType2[] contentTypeArr = new ContentType2[256];
        for (int i = 0; i < 256; i++) {
            ContentType2[] values = values();
            int length = values.length;
            ContentType2 contentType2 = null;
            for (int i2 = 0; i2 < length; i2++) {
                if (values[i2].code == i) {
                    contentType2 = values[i2];
                    break;
                }
            }
            contentTypeArr[i] = contentType2;
        }
        BY_CODE = contentTypeArr;
    }

    private ContentType2(int i) {
        this.code = i;
    }
}
