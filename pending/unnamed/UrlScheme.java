package unnamed;

public enum UrlScheme {
    HTTP("http"),
    HTTPS("https"),
    WS("ws"),
    WSS("wss");

    /**
     * Filled in the static block because enum constants are constructed before the enum's other
     * static fields are initialised.
     */
    public static final NameLookup registry = new NameLookup();
    public final String scheme;

    static {
        for (UrlScheme urlScheme : values()) {
            registry.put(urlScheme, urlScheme.scheme);
        }
    }

    UrlScheme(String str) {
        this.scheme = str;
        TextUtil.validate(str);
    }

    public final boolean matchesIgnoreCase(String str) {
        // Null never matches.
        return str != null && this.scheme.equalsIgnoreCase(str);
    }

    @Override
    public final String toString() {
        return this.scheme;
    }
}
