/*
 * Returns the shared PoetryConfigSerializer instance as a kotlinx.serialization KSerializer.
 */
package unnamed;

import com.garmevel.api.routes.PoetryConfigSerializer;
import kotlinx.serialization.KSerializer;

public final class PoetryConfigSerializerProvider {
    public final KSerializer serializer() {
        return PoetryConfigSerializer.INSTANCE;
    }
}
