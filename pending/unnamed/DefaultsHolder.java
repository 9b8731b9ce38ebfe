package unnamed;

public interface DefaultsHolder {
   /**
    * This interface constant exposes the shared DefaultValues.INSTANCE to implementers.
    */
   DefaultValues INSTANCE = DefaultValues.INSTANCE;
}
