/*
 * Decodes a structure element by element into a builder, then turns the builder into the result.
 * decodeFully gets a decoder for the descriptor and reads each index the decoder reports into the
 * builder at that index plus the builder's starting size. On index -1 it ends the structure and
 * returns build(builder).
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractObjectSerializer implements ObjectSerializer {
    @Override
    public Object deserialize(ValueReader valueReader) {
        return decodeFully(valueReader);
    }

    public final Object decodeFully(ValueReader valueReader) {
        Object builder = createBuilder();
        // Read once before the loop, so every element index is shifted by this same starting size.
        int builderSize = builderSize(builder);
        Decoder valueDecoder = valueReader.getValueDecoder(getDescriptor());
        while (true) {
            int index = valueDecoder.nextIndex(getDescriptor());
            // The decoder reports -1 once no element is left; the structure is closed before the
            // builder is built.
            if (index == -1) {
                valueDecoder.endStructure(getDescriptor());
                return build(builder);
            }
            readElement(valueDecoder, builderSize + index, builder);
        }
    }

    public abstract Object build(Object builder);

    public abstract Object createBuilder();

    public abstract int builderSize(Object builder);

    public abstract Iterator collectionIterator(Object collection);

    public abstract int collectionSize(Object collection);

    public abstract void readElement(Decoder decoder, int index, Object builder);

    public abstract Object toBuilder(Object collection);
}
