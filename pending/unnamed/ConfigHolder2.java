package unnamed;

public final class ConfigHolder2 {
    /**
     * Built once when the class loads and shared by every instance.
     */
    public static final HandlerBoundTask DEFAULT_CONFIG = ContinuationIntercepts.create(new ValueMapper2(7));
    public final AppConfig store;
    public final ResponseCache timer;

    public ConfigHolder2(AppConfig appConfig, ResponseCache responseCache) {
        this.store = appConfig;
        this.timer = responseCache;
    }
}
