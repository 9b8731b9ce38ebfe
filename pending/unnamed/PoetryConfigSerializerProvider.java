package unnamed;

import com.garmevel.api.routes.PoetryConfig$$serializer;

public final class PoetryConfigSerializerProvider {
    /**
     * Always returns the single PoetryConfig serializer instance.
     */
    public final KSerializer serializer() {
        return PoetryConfig$$serializer.INSTANCE;
    }
}
