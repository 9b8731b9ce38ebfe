/*
 * A one-argument function that adds two named elements to the SchemaBuilder it receives, using the
 * descriptors of two serializers, and returns Unit. Kind 0 names the elements key and value; any
 * other kind names them first and second.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class PairSchemaBuilder extends Lambda implements Function1 {
    public final int kind;
    public final Serializer firstSerializer;
    public final Serializer secondSerializer;

    /**
     * Whatever the names, firstSerializer always supplies the first element's descriptor and
     * secondSerializer the second.
     */
    public PairSchemaBuilder(final Serializer firstSerializer, final Serializer secondSerializer, final int kind) {
        super(1);
        this.kind = kind;
        this.firstSerializer = firstSerializer;
        this.secondSerializer = secondSerializer;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            default: {
                SchemaBuilder.element((SchemaBuilder)o, "first", this.firstSerializer.getDescriptor());
                SchemaBuilder.element((SchemaBuilder)o, "second", this.secondSerializer.getDescriptor());
                return Unit.INSTANCE;
            }
            case 0: {
                SchemaBuilder.element((SchemaBuilder)o, "key", this.firstSerializer.getDescriptor());
                SchemaBuilder.element((SchemaBuilder)o, "value", this.secondSerializer.getDescriptor());
                return Unit.INSTANCE;
            }
        }
    }
}
