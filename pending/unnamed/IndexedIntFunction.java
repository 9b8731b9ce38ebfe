/*
 * Maps an object to an int, with kind choosing the rule: 0 gives a buffer's remaining bytes, 1
 * gives zero for a string, 2 ranks a media-type string, and any other value returns a
 * registration's id.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.function.ToIntFunction;

public final class IndexedIntFunction implements ToIntFunction {
    public final int kind;

    public IndexedIntFunction(int i) {
        this.kind = i;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ByteBuffer) obj).remaining();
            case 1:
                String str = (String) obj;
                return 0;
            case 2:
                String str2 = (String) obj;
                if ("*/*".equals(str2)) {
                    return 0;
                }
                if (str2.endsWith("/*")) {
                    return 1;
                }
                return str2.indexOf(59) < 0 ? 2 : 3;
            default:
                return ((ListenerRegistration) obj).id;
        }
    }
}
