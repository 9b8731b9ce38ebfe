/*
 * Deferred factory that keeps an owner, a type and a connection, and builds a new
 * ConstructedObject from those three values on every invoke call.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConstructorFactory implements Function0 {

    public final ConstructionSource owner;
    public final Type2 type;
    public final PlatformHelper connection;

    public ConstructorFactory(ConstructionSource owner, Type2 type, PlatformHelper connection) {
        this.owner = owner;
        this.type = type;
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        return new ConstructedObject(this.owner, this.type, this.connection);
    }
}
