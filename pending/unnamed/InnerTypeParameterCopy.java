/*
 * Wraps another z33 and passes almost every call straight through to it. It differs in three
 * places: T always reports true, f_2 returns the container given at construction rather than the
 * original's, and getIndex adds a fixed offset. Everything else, including name, bounds,
 * annotations and visitor dispatch, comes from the wrapped object, so changes to the original show
 * through this copy.
 */
package unnamed;

import java.util.List;

public final class InnerTypeParameterCopy implements z33 {
   public final z33 original;
   public final eq container;
   public final int indexOffset;

   public InnerTypeParameterCopy(z33 original, eq container, int indexOffset) {
      this.original = original;
      this.container = container;
      this.indexOffset = indexOffset;
   }

   @Override
   public int B() {
      // Pure delegation; the wrapped object stays the single source of these values.
      int result = this.original.B();
      return result;
   }

   @Override
   public Object G(c10 visitor, Object data) {
      Object result = this.original.G(visitor, data);
      return result;
   }

   @Override
   public qd1 O() {
      qd1 result = this.original.O();
      return result;
   }

   @Override
   public boolean T() {
      // Always true, whatever the wrapped object reports.
      return true;
   }

   @Override
   public zj2 V() {
      zj2 result = this.original.V();
      return result;
   }

   @Override
   public z33 a() {
      z33 result = this.original.a();
      return result;
   }

   @Override
   public o30 a_2() {
      // Calls the same original.a() as a() does; this variant only narrows the declared return
      // type to o30.
      o30 result = this.original.a();
      return result;
   }

   @Override
   public o30 f_2() {
      // The container supplied at construction replaces the original's own, which lets the copy
      // sit under a different owner.
      eq result = this.container;
      return result;
   }

   @Override
   public e7 getAnnotations() {
      e7 result = this.original.getAnnotations();
      return result;
   }

   // shifted by the number of type parameters of the enclosing declarations
   @Override
   public int getIndex() {
      // Example: an original index of 1 with indexOffset 2 gives 3; an offset of 0 leaves the
      // index unchanged.
      int result = this.original.getIndex() + this.indexOffset;
      return result;
   }

   @Override
   public lm1 getName() {
      lm1 result = this.original.getName();
      return result;
   }

   @Override
   public List getUpperBounds() {
      List result = this.original.getUpperBounds();
      return result;
   }

   @Override
   public ar2 k() {
      ar2 result = this.original.k();
      return result;
   }

   @Override
   public g33 q() {
      g33 result = this.original.q();
      return result;
   }

   @Override
   public String toString() {
      // The marker tells a copy apart from its original in logs and debugging output.
      String result = this.original + "[inner-copy]";
      return result;
   }

   @Override
   public boolean v() {
      boolean result = this.original.v();
      return result;
   }
}
