package unnamed;

import com.garmevel.api.routes.WeatherConfigSerializer;
import kotlinx.serialization.KSerializer;

public final class WeatherConfigCompanion {
    /**
     * Always returns the single WeatherConfig serializer instance.
     */
    public final KSerializer serializer() {
        return WeatherConfigSerializer.INSTANCE;
    }
}
