package unnamed;

public final class DefinitelyNotNullType extends DelegatingType implements TypeParameterMarker {
   public final TypeBase inner;

   public DefinitelyNotNullType(TypeBase original) {
      super();
      this.inner = original;
   }

   @Override
   public final boolean isDefinitelyNotNull() {
      return true;
   }

   @Override
   public final boolean hasCapturedTypes() {
      return false;
   }

   // Turns the given type into its not-null form, wrapping parts that still need the marker.
   @Override
   public final TypeNode refine(WrappedType type) {
      TypeNode unwrapped = type.unwrap();
      // A type that needs no marker and is already non-nullable is returned as it stands.
      if (!TypeChecks.requiresWrapper(unwrapped) && !TypeChecks.isNullable(unwrapped)) {
         return unwrapped;
      }
      if (unwrapped instanceof TypeBase) {
         TypeBase simple = (TypeBase)unwrapped;
         TypeBase notNull = simple.withNullability(false);
         // If no marker is needed, removing nullability is enough.
         if (!TypeChecks.requiresWrapper(simple)) {
            return notNull;
         }
         return new DefinitelyNotNullType(notNull);
      }
      // For a flexible type, each bound is made non-nullable and wrapped on its own. The
      // enhancement of the original type is attached again.
      if (unwrapped instanceof DelegatingKotlinType) {
         DelegatingKotlinType flexible = (DelegatingKotlinType)unwrapped;
         TypeBase lower = flexible.lowerBound;
         TypeBase lowerNotNull = lower.withNullability(false);
         TypeBase newLower = TypeChecks.requiresWrapper(lower) ? new DefinitelyNotNullType(lowerNotNull) : lowerNotNull;
         TypeBase upper = flexible.upperBound;
         TypeBase upperNotNull = upper.withNullability(false);
         return TypeEnhancements.wrap(ConstantFactory.flexibleType(newLower, TypeChecks.requiresWrapper(upper) ? new DefinitelyNotNullType(upperNotNull) : upperNotNull), TypeEnhancements.enhancementOf(unwrapped));
      }
      // Any other kind of node is rejected.
      Errors.fail(unwrapped, "Incorrect type: ");
      return null;
   }

   @Override
   public final TypeNode substituteType(IntegerTypes attributes) {
      // Substitution is done on the inner type and the result is wrapped again, so the marker is
      // kept.
      return new DefinitelyNotNullType(this.inner.substituteArguments(attributes));
   }

   @Override
   public final TypeBase withNullability(boolean nullable) {
      // Asking for nullable drops the marker and returns the inner type made nullable. Asking for
      // not-null returns this object.
      return nullable ? this.inner.withNullability(true) : this;
   }

   @Override
   public final TypeBase substituteArguments(IntegerTypes attributes) {
      return new DefinitelyNotNullType(this.inner.substituteArguments(attributes));
   }

   @Override
   public final TypeBase getDelegate() {
      return this.inner;
   }

   @Override
   public final DelegatingType replaceDelegate(TypeBase delegate) {
      return new DefinitelyNotNullType(delegate);
   }
}
