/*
 * A batch collector that can also build a new factory from two type models, a list and a pair.
 */
package unnamed;

import kotlin.Pair;
import java.util.ArrayList;

public interface ArgumentTypeFactory extends BatchCollector {
    ArgumentTypeFactory create(TypeModel typeModel, ArrayList arrayList, TypeModel typeModel2, Pair pair2);
}
