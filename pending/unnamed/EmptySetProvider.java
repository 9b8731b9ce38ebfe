/*
 * Singleton KeySetProvider whose allowed, required and optional key sets are all Kotlin's shared
 * EmptySet; use INSTANCE rather than creating new providers.
 */
package unnamed;

import kotlin.collections.EmptySet;
import java.util.Set;

public final class EmptySetProvider extends KeySetProvider {
    public static final EmptySetProvider INSTANCE = new EmptySetProvider();

    @Override
    public final Set getAllowedKeys() {
        return EmptySet.INSTANCE;
    }

    @Override
    public final Set getRequiredKeys() {
        return EmptySet.INSTANCE;
    }

    @Override
    public final Set getOptionalKeys() {
        return EmptySet.INSTANCE;
    }
}
