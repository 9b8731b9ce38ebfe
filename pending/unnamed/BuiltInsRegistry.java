package unnamed;

/**
 * Process-wide singleton holding an extension table filled at construction, plus the extension
 * fields read from MessageExtensions.
 */
public final class BuiltInsRegistry {
    public static final BuiltInsRegistry instance = new BuiltInsRegistry();
    public final ExtensionTable registry;
    public final ExtensionField primaryCache;
    public final ExtensionField secondaryCache;
    public final ExtensionField tertiaryCache;
    public final ExtensionField quaternaryCache;
    public final ExtensionField quinaryCache;
    public final ExtensionField senaryCache;
    public final ExtensionField septenaryCache;
    public final ExtensionField octonaryCache;
    public final ExtensionField nonaryCache;
    public final ExtensionField denaryCache;
    public final ExtensionField undenaryCache;

    public BuiltInsRegistry() {
        ExtensionTable registry = new ExtensionTable();
        // The table is filled before any field is stored, so instance never exposes a partly
        // registered table.
        MessageExtensions.registerExtensions(registry);
        // Each getClass call is a null check. A null extension throws during construction, and
        // because instance is created in a static field, class initialization fails.
        MessageExtensions.intExtension.getClass();
        ExtensionField primaryCache = MessageExtensions.messageExtensionC;
        primaryCache.getClass();
        ExtensionField secondaryCache = MessageExtensions.messageExtensionB;
        secondaryCache.getClass();
        ExtensionField tertiaryCache = MessageExtensions.messageExtensionD;
        tertiaryCache.getClass();
        ExtensionField quaternaryCache = MessageExtensions.messageExtensionE;
        quaternaryCache.getClass();
        ExtensionField quinaryCache = MessageExtensions.messageExtensionF;
        quinaryCache.getClass();
        ExtensionField senaryCache = MessageExtensions.messageExtensionG;
        senaryCache.getClass();
        ExtensionField septenaryCache = MessageExtensions.messageExtensionI;
        septenaryCache.getClass();
        // The field order does not follow the source names: octonaryCache takes enumExtension, and
        // primaryCache takes messageExtensionC.
        ExtensionField octonaryCache = MessageExtensions.enumExtension;
        octonaryCache.getClass();
        ExtensionField nonaryCache = MessageExtensions.messageExtensionJ;
        nonaryCache.getClass();
        ExtensionField denaryCache = MessageExtensions.messageExtensionK;
        denaryCache.getClass();
        ExtensionField undenaryCache = MessageExtensions.messageExtensionL;
        undenaryCache.getClass();
        this.registry = registry;
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.tertiaryCache = tertiaryCache;
        this.quaternaryCache = quaternaryCache;
        this.quinaryCache = quinaryCache;
        this.senaryCache = senaryCache;
        this.septenaryCache = septenaryCache;
        this.octonaryCache = octonaryCache;
        this.nonaryCache = nonaryCache;
        this.denaryCache = denaryCache;
        this.undenaryCache = undenaryCache;
    }

    /**
     * Maps a qualified name to its builtins resource path. For example, "a.b" gives
     * "a/b/b.kotlin_builtins". The root package uses "default-package" as the file stem. A null
     * name throws at the first check.
     */
    public static String builtInsFileName(QualifiedName fqName) {
        fqName.getClass();
        StringBuilder sb = new StringBuilder();
        String path = fqName.asString().replace('.', '/');
        path.getClass();
        StringBuilder append = sb.append(path).append('/');
        String shortName;
        if (fqName.isRoot()) {
            shortName = "default-package";
        } else {
            shortName = fqName.shortName().asString();
            shortName.getClass();
        }
        return append.append(shortName.concat(".kotlin_builtins")).toString();
    }
}
