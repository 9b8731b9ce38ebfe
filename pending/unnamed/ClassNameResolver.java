package unnamed;

import kotlin.Pair;

/**
 * Constant referring to an enum entry by the class it belongs to and the entry name.
 *
 * An error type is returned when the enum class cannot be found in the module.
 */
public final class ClassNameResolver extends TypeFactoryBase {

    public final ClassRef classId;
    public final Identifier shortName;

    public ClassNameResolver(ClassRef classId, Identifier name) {
        super(new Pair(classId, name));
        this.classId = classId;
        this.shortName = name;
    }

    @Override
    public TypeBase resolveEnumClass(final ModuleScope module) {
        AbstractDescriptor descriptor = ContinuationIntercepts.findClass(module, classId);
        TypeBase typeConst = null;
        if (descriptor != null) {
            // A descriptor of any other kind counts as not found, so the error type is returned.
            if (!DescriptorKinds.isKind(descriptor, 3)) {
                descriptor = null;
            }
            if (descriptor != null) {
                typeConst = descriptor.defaultType();
            }
        }
        // The error type carries the class reference text and the entry name as its two arguments.
        return typeConst != null ? typeConst : Annotation.errorType(ErrorKind.ERROR_ENUM_TYPE, new String[]{classId.toString(), shortName.text});
    }

    public String toString() {
        return classId.displayName() + "." + shortName;
    }
}
