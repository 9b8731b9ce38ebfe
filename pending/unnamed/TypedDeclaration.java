package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.Map;

/**
 * Declaration whose type is computed lazily and whose type arguments, annotations and containing
 * declaration are fixed at construction. The lazy type lives in the context's storage and is
 * produced by a DispatchSupplier. getType reads it through the "type" property reference.
 */
public class TypedDeclaration implements DeclarationBase, ReplaceableMarker {
    public final LazyType lazyType;
    public final Lockable typeArguments;
    public final Annotations annotations;
    public final ContainingDeclaration containingDeclaration;

    /**
     * Reference to the "type" property, passed as the key when the lazy value is read in getType.
     */
    public static final StateProvider[] properties = new StateProvider[]{
            TypeUtils.factory.property(
                    new PropertyRef(TypeUtils.factory.kotlinClass(TypedDeclaration.class),
                            "type",
                            "getType()Lorg/jetbrains/kotlin/types/SimpleType;"))
    };

    public TypedDeclaration(AsyncResultService service, DeclarationSource value, Annotations annotations) {
        // These getClass calls fail fast with a NullPointerException on a null service or
        // annotations.
        service.getClass();
        // The service context must be an AnnotationNode; its storage backs the lazy type.
        AnnotationNode context = (AnnotationNode) service.context;
        annotations.getClass();
        this.annotations = annotations;
        Lockable typeArguments;
        if (value != null) {
            typeArguments = SourceConverter.toLockable(value);
        } else {
            typeArguments = Lockable.EMPTY;
        }
        this.typeArguments = typeArguments;
        this.lazyType = new LazyType(context.storage, new DispatchSupplier(service, this, 6));
        // The containing declaration is the first of the value's parameters, or null when the
        // value is null or has no parameters.
        this.containingDeclaration = value != null ? (ContainingDeclaration)
                CollectionsKt.firstOrNull(value.getParameters()) : null;
    }

    @Override
    public final BaseType getType() {
        LazyType lazy = this.lazyType;
        StateProvider p = properties[0];

        // The lazily computed value is cast to SimpleType, so the supplier must produce one or
        // this throws ClassCastException.
        return (SimpleType) SupportUtils.callBlock(lazy, p);
    }

    @Override
    public final Lockable getTypeArguments() {
        return typeArguments;
    }

    @Override
    public final Annotations getAnnotations() {
        return annotations;
    }

    @Override
    public Map getAttributes() {
        // Attributes are always the shared empty map.
        return ErrorCodes.EMPTY;
    }
}
