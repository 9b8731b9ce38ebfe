package unnamed;

import kotlin.jvm.internal.Reflection;

import java.util.Collection;
import java.util.Iterator;

/**
 * Outlined helpers of the Kotlin reflection library that R8 merged into TextHelpers; nothing in the
 * app calls them.
 */
public abstract class ReflectOutlines {
    /**
     * Returns 1 as soon as any entry has type 1, and 2 otherwise, including for an empty
     * collection.
     */
    public static final int classifyCollection(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (((Entry) it.next()).type() == 1) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * This returns the whole builder content, not only the class name, and sb keeps the appended
     * text.
     */
    public static String appendType(Reflection reflection, Class clazz, StringBuilder sb) {
        sb.append(reflection.className(clazz));
        return sb.toString();
    }
}
