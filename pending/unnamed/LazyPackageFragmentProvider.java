/*
 * Supplies package fragments for one module and creates each one on first request through a
 * memoizing PackageMemo keyed by package id. collectPackageFragments and getSubPackagesOf both go
 * through getOrCreatePackageFragment, so they share one fragment per package. Sub-packages come
 * from that fragment's lazily computed members list. The module context is reached through the
 * AsyncResultService built in the constructor, whose context field is cast back to ModuleContext
 * on each use.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class LazyPackageFragmentProvider implements FragmentProvider {
    public final AsyncResultService cache;
    public final PackageMemo packageCache;

    public LazyPackageFragmentProvider(ModuleContext c) {
        this.cache = new AsyncResultService(c, PlatformHelper.VARIANT_4, new ModeFlag(1));
        ModuleInfo moduleDescriptor = c.info;
        moduleDescriptor.getClass();
        // The standard ConcurrentHashMap passed in here is created with initial capacity 3, load
        // factor 1.0 and concurrency level 2.
        this.packageCache = new PackageMemo(moduleDescriptor, new ConcurrentHashMap(3, 1.0f, 2), new FunctionAdapter(2), 0);
    }

    @Override
    public final boolean containsPackage(PackageId fqName) {
        PackageId fqName2 = fqName;
        fqName2.getClass();
        ModuleCapabilities capabilities = ((ModuleContext) this.cache.context).capabilities;
        capabilities.getClass();
        // Always answers false, after the getClass calls above null-check the id and the module
        // capabilities.
        return false;
    }

    @Override
    public final void collectPackageFragments(PackageId fqName, ArrayList packages) {
        PackageId fqName2 = fqName;
        fqName2.getClass();
        packages.add(getOrCreatePackageFragment(fqName2));
    }

    public final PackageFragment getOrCreatePackageFragment(PackageId fqName) {
        ModuleCapabilities capabilities = ((ModuleContext) this.cache.context).capabilities;
        capabilities.getClass();
        fqName.getClass();
        PackageIdHolder holder = new PackageIdHolder(fqName);
        DispatchSupplier supplier = new DispatchSupplier(this, holder, 14);
        PackageMemo memo = this.packageCache;
        memo.getClass();
        // The memo receives the id together with a supplier that wraps this provider and the id
        // holder.
        Object result = memo.invoke(new CacheRequest(fqName, supplier));
        // A null from the memo is a broken contract: reportNull is called, and throw null itself
        // raises a NullPointerException.
        if (result == null) {
            PackageMemo.reportNull(3);
            throw null;
        }
        return (PackageFragment) result;
    }

    @Override
    public final Collection getSubPackagesOf(PackageId fqName, Function1 nameFilter) {
        PackageId fqName2 = fqName;
        fqName2.getClass();
        PackageFragment orCreatePackageFragment = getOrCreatePackageFragment(fqName2);
        LazyValue memo = orCreatePackageFragment.members;
        List list = (List) memo.invoke();
        // A null members list is replaced by CollectionsKt.emptyList(), so callers never receive null.
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    @Override
    public final String toString() {
        // Produces "LazyJavaPackageFragmentProvider of module " followed by the string form of the
        // module taken from the shared context.
        StringBuilder description = new StringBuilder("LazyJavaPackageFragmentProvider of module ");
        ModuleContext moduleContext = (ModuleContext) this.cache.context;
        description.append(moduleContext.module);
        return description.toString();
    }
}
