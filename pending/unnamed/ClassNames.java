/*
 * Holds a shared qualified-name constant for the Java Class type.
 */
package unnamed;

public abstract class ClassNames {
    public static final QualifiedName CLASS_TYPE = new QualifiedName("java.lang.Class");
}
