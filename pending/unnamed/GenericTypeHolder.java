/*
 * Element type that exposes its type parameters as an ArrayList.
 */
package unnamed;

import java.util.ArrayList;

public interface GenericTypeHolder extends BaseElement {
    ArrayList getTypeParameters();
}
