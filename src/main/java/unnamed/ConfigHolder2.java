/*
 * Pairs the application config with a response cache and provides a shared JSON setup.
 */
package unnamed;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class ConfigHolder2 {
    /**
     * Lenient parsing with unknown keys ignored, so extra or loosely formatted fields in the input
     * do not make decoding fail.
     */
    public static final Json DEFAULT_CONFIG = JsonKt.Json(Json.Default, builder -> { builder.setLenient(true); builder.setIgnoreUnknownKeys(true); return Unit.INSTANCE; });
    public final AppConfig store;
    public final ResponseCache cache;

    public ConfigHolder2(AppConfig appConfig, ResponseCache responseCache) {
        this.store = appConfig;
        this.cache = responseCache;
    }
}
