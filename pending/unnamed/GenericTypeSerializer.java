package unnamed;

/**
 * Serializer for a generic type that also exposes the serializers of its type parameters and its
 * children.
 */
public interface GenericTypeSerializer extends TypeSerializer {
    TypeSerializer[] typeParametersSerializers();

    TypeSerializer[] childSerializers();
}
