/*
 * Acts as a property getter that returns the element at a fixed index from the owner's elements
 * list; the owner must be an IntegerTypes.
 */
package unnamed;

public final class ListElementGetter implements u42 {
   public int index;

   public ListElementGetter(int index) {
      this.index = index;
   }

   @Override
   public Object getValue(Object owner, t81 property) {
      IntegerTypes types = (IntegerTypes)owner;
      types.getClass();
      property.getClass();
      // An index at or beyond the list's size makes the get call fail rather than return null.
      Object element = types.elements.get(this.index);
      return element;
   }

   public ListElementGetter() {
   }
}
