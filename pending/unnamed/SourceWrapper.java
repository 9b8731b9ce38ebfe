/*
 * Hands an Annotations value to AnnotatedBase; the tagged constructor also throws
 * NullPointerException when it is null.
 */
package unnamed;

public final class SourceWrapper extends AnnotatedBase {
    public SourceWrapper(Annotations annotations) {
        super(annotations);
    }

    public SourceWrapper(Annotations annotations, ConstructorTag tag) {
        super(annotations);
        annotations.getClass();
    }
}
