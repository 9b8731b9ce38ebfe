/*
 * Byte constant whose type is the module's built-in BYTE primitive and whose text is the integer
 * value followed by .toByte(), so 5 prints as 5.toByte().
 */
package unnamed;

public final class al extends NumericConstant {
    public al(byte b) {
        super(b);
    }

    @Override
    public final TypeRef typeIn(ModuleRef moduleRef) {
        moduleRef.getClass();
        return moduleRef.builtIns().primitiveType(PrimitiveTypeKind.BYTE);
    }

    @Override
    public final String toString() {
        return ((Number) this.value).intValue() + ".toByte()";
    }
}
