/*
 * Reflective property reference to the writeHandlerReference getter of WriteHandlerHolder; get
 * casts its argument to a holder and reads that value.
 */
package unnamed;

public final class WriteHandlerReference extends PropertyReferenceBase {
    /**
     * Shared instance whose signature names a getter returning a CancellableContinuation.
     */
    public static final WriteHandlerReference REFERENCE = new WriteHandlerReference(WriteHandlerHolder.class, "writeHandlerReference", "getWriteHandlerReference()Lkotlinx/coroutines/CancellableContinuation;");

    @Override
    public final Object get(Object obj) {
        return WriteHandlerHolder.getWriteHandlerReference((WriteHandlerHolder) obj);
    }

    public WriteHandlerReference(Class ownerClass, String name, String signature) {
        super(ownerClass, name, signature);
    }
}
