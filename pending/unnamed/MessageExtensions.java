/*
 * Defines twelve message extensions and registers them with a registrar. Each one is built once in
 * the static initializer from the containing message's default instance, a field number, a wire
 * type and the value's Java class. Ten are repeated AnnotationMessage fields. intExtension is a
 * singular INT32 field on PackageMessage, and enumExtension is a singular EnumValueMessage field
 * on PropertyMessage.
 */
package unnamed;

public abstract class MessageExtensions {

    public static final ProtoExtension intExtension;
    public static final ProtoExtension classExtension;
    public static final ProtoExtension constructorExtension;
    public static final ProtoExtension functionExtension;
    public static final ProtoExtension propertyExtension150;
    public static final ProtoExtension propertyExtension152;
    public static final ProtoExtension propertyExtension153;
    public static final ProtoExtension enumExtension;
    public static final ProtoExtension enumEntryExtension;
    public static final ProtoExtension parameterExtension;
    public static final ProtoExtension protoMessageExtension;
    public static final ProtoExtension typeParameterExtension;

    static {
        // Singular integer at field 151 with 0 as its default; no message default instance is
        // given because the value is a plain Integer.
        intExtension = AbstractMessage.newSingularExtension(PackageMessage.DEFAULT_INSTANCE, 0, null, 151, WireFieldType.INT32, Integer.class);
        // Field number 150 is reused across different containing messages; extension numbers only
        // have to be distinct within one containing message.
        classExtension = AbstractMessage.newRepeatedExtension(ClassMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        constructorExtension = AbstractMessage.newRepeatedExtension(ConstructorMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        functionExtension = AbstractMessage.newRepeatedExtension(FunctionMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        // PropertyMessage carries three annotation lists at 150, 152 and 153 plus enumExtension at
        // 151, so these four numbers must stay distinct.
        propertyExtension150 = AbstractMessage.newRepeatedExtension(PropertyMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        propertyExtension152 = AbstractMessage.newRepeatedExtension(PropertyMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 152, WireFieldType.MESSAGE, AnnotationMessage.class);
        propertyExtension153 = AbstractMessage.newRepeatedExtension(PropertyMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 153, WireFieldType.MESSAGE, AnnotationMessage.class);
        // EnumValueMessage.DEFAULT_INSTANCE is passed both as the default value and as the value
        // type's default instance.
        enumExtension = AbstractMessage.newSingularExtension(PropertyMessage.DEFAULT_INSTANCE, EnumValueMessage.DEFAULT_INSTANCE, EnumValueMessage.DEFAULT_INSTANCE, 151, WireFieldType.MESSAGE, EnumValueMessage.class);
        enumEntryExtension = AbstractMessage.newRepeatedExtension(EnumEntryMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        parameterExtension = AbstractMessage.newRepeatedExtension(ParameterMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        protoMessageExtension = AbstractMessage.newRepeatedExtension(ProtoMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
        typeParameterExtension = AbstractMessage.newRepeatedExtension(TypeParameterMessage.DEFAULT_INSTANCE, AnnotationMessage.DEFAULT_INSTANCE, 150, WireFieldType.MESSAGE, AnnotationMessage.class);
    }

    /**
     * An extension defined above but not added here stays unregistered, so keep this list in step
     * with the static block.
     */
    public static void registerExtensions(ExtensionRegistrar registrar) {
        registrar.add(intExtension);
        registrar.add(classExtension);
        registrar.add(constructorExtension);
        registrar.add(functionExtension);
        registrar.add(propertyExtension150);
        registrar.add(propertyExtension152);
        registrar.add(propertyExtension153);
        registrar.add(enumExtension);
        registrar.add(enumEntryExtension);
        registrar.add(parameterExtension);
        registrar.add(protoMessageExtension);
        registrar.add(typeParameterExtension);
    }
}
