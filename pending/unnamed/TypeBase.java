/*
 * Abstract type node whose nullability and attribute changes return TypeBase copies produced by
 * the subclass. The withNullability and withAttributes overrides simply forward to the two
 * abstract copy methods. toString renders the annotations, then the type constructor, then any
 * type arguments, then a nullable marker.
 */
package unnamed;

import java.util.Iterator;

public abstract class TypeBase extends TypeNode implements TypeMarker, PlainTypeMarker {
   public abstract TypeBase copyWithNullability(boolean nullable);

   public abstract TypeBase copyWithAttributes(IntegerTypes attributes);

   @Override
   public TypeNode withNullability(boolean nullable) {
      return this.copyWithNullability(nullable);
   }

   @Override
   public TypeNode withAttributes(IntegerTypes attributes) {
      return this.copyWithAttributes(attributes);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = this.getAnnotations().iterator();

      // Each annotation is rendered as "[annotation] " before the type itself
      while(iterator.hasNext()) {
         TypeAnnotation annotation = (TypeAnnotation)iterator.next();
         // The annotation is rendered by TypeRenderer.DEFAULT with a null second argument, then
         // wrapped in square brackets and followed by a space.
         String[] parts = new String[]{"[", TypeRenderer.DEFAULT.renderAnnotation(annotation, null), "] "};
         int index = 0;

         for(int count = 3; index < count; ++index) {
            builder.append(parts[index]);
         }
      }

      builder.append(this.getTypeConstructor());
      // The argument list is appended only when it is non-empty, so a type without arguments never
      // shows "<>". For example, constructor Map with arguments String and Int renders as
      // "Map<String, Int>".
      if (!this.getTypeArguments().isEmpty()) {
         ListUtils.appendJoined(this.getTypeArguments(), (Appendable)builder, ", ", "<", ">", (CharSequence)null, 112);
      }

      if (this.isMarkedNullable()) {
         // A nullable type ends with "?", for example "[Ann] List<String>?".
         builder.append("?");
      }

      String result = builder.toString();
      return result;
   }
}
