/*
 * Sorts a list in place with a comparator and leaves lists of zero or one element untouched.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CollectionSorts extends BaseSorts {
   public static void sortList(List list, Comparator comparator) {
      // getClass fails fast on a null comparator, even for lists that need no sort.
      comparator.getClass();
      if (list.size() > 1) {
         Collections.sort(list, comparator);
      }
   }
}
