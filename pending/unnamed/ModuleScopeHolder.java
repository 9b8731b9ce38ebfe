/*
 * Holds a module descriptor and a function, and builds through the storage manager a lazily
 * computed scope whose factory receives this holder. The static block registers one Kotlin
 * reflection property reference, scopeForOwnerModule, and creates a shared scopeCache.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

public final class ModuleScopeHolder {
    public static final StateProvider[] SCOPE_PROPERTIES;
    public final ModuleDescriptor moduleDescriptor;
    public final Function1 context;
    public final LazyScope ownerScope;

    public ModuleScopeHolder(ModuleDescriptor moduleDescriptor, StorageManager storageManager, Function1 function1) {
        this.moduleDescriptor = moduleDescriptor;
        this.context = function1;
        ScopeFactory scopeFactory = new ScopeFactory(this, 23);
        // getClass fails fast with NullPointerException on a null storage manager, before
        // LazyScope is built.
        storageManager.getClass();
        this.ownerScope = new LazyScope(storageManager, scopeFactory);
    }

    public static final MediaTypeParser scopeCache;

    static {
        Reflection factory = TypeUtils.factory;
        KClass kotlinClass = factory.kotlinClass(ModuleScopeHolder.class);
        SCOPE_PROPERTIES = new StateProvider[]{factory.property(new PropertyReference(kotlinClass, "scopeForOwnerModule", "getScopeForOwnerModule()Lorg/jetbrains/kotlin/resolve/scopes/MemberScope;"))};
        scopeCache = new MediaTypeParser(19);
    }
}
