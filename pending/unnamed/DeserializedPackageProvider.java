package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplies package fragments only for built-in packages, read from bundled resources. It never
 * reports subpackages.
 */
public final class DeserializedPackageProvider implements PackageProvider {
    public final MemoizedCache packageCache;
    public final ModuleHandle module;
    public final Type2 storage;
    public final PackageComponents context;

    public DeserializedPackageProvider(Type2 storageManager, ClassResolver finder, ModuleHandle moduleDescriptor, SpeedTestClient notFoundClasses, PartsFilter additionalClassPartsProvider, PartsFilter platformDependentDeclarationFilter, ClassDescriptorSource fictitiousClassDescriptorFactory, MediaTypeParser additionalClassifierTypes) {
        // Calling getClass() fails fast with a NullPointerException if any of these arguments is
        // null.
        additionalClassPartsProvider.getClass();
        platformDependentDeclarationFilter.getClass();
        fictitiousClassDescriptorFactory.getClass();
        this.storage = storageManager;
        this.module = moduleDescriptor;
        this.packageCache = storageManager.createCache(new PackageLoader(this, 1));
        DesCodec components = new DesCodec(this, 10);
        BuiltInsRegistry builtInsRegistry = BuiltInsRegistry.instance;
        DashboardDataProvider localClassifierTypeSettings = new DashboardDataProvider(moduleDescriptor, notFoundClasses, builtInsRegistry);
        TypeSubtypeChecker typeApproximator = TypeSubtypeChecker.MODE_17;
        List typeAttributeTranslators = ArrayHelpers.toList(new TypeAttributeTranslator[]{new DefaultAttributeTranslator(storageManager, moduleDescriptor), new ModuleAttributeTranslator(storageManager, moduleDescriptor)});
        RegistrySettings settings = builtInsRegistry.registry;
        DeviceCommandHelper contractDeserializer = ContractDefaults.DEFAULT;
        this.context = new PackageComponents(storageManager, moduleDescriptor, components, localClassifierTypeSettings, this, contractDeserializer, typeApproximator, typeAttributeTranslators, notFoundClasses, additionalClassPartsProvider, platformDependentDeclarationFilter, settings, fictitiousClassDescriptorFactory, additionalClassifierTypes, null, 786432);
    }

    @Override
    public final boolean hasPackage(QualifiedName fqName) {
        fqName.getClass();
        MemoizedCache cache = this.packageCache;
        Object obj = cache.values.get(fqName);
        // A missing or still-computing entry is built directly without going through the cache.
        // Otherwise the cached value is read.
        if (obj == null || obj == CacheState.COMPUTING) {
            obj = createPackageFragment(fqName);
        } else {
            obj = (SessionHolder) cache.invoke(fqName);
        }
        if (obj == null) {
            return true;
        }
        return false;
    }

    @Override
    public final void collectPackageFragments(QualifiedName fqName, ArrayList packageFragments) {
        fqName.getClass();
        SessionHolder sessionHolder = (SessionHolder) this.packageCache.invoke(fqName);
        // When no fragment exists, nothing is added to the list.
        if (sessionHolder != null) {
            packageFragments.add(sessionHolder);
        }
    }

    public final Section2 createPackageFragment(QualifiedName fqName) {
        InputStream inputStream;
        fqName.getClass();
        // Only names under BuiltInPackages.ROOT map to a resource. Every other name yields null
        // and no fragment.
        if (!fqName.startsWith(BuiltInPackages.ROOT)) {
            inputStream = null;
        } else {
            BuiltInsRegistry builtInsRegistry = BuiltInsRegistry.instance;
            builtInsRegistry.getClass();
            String builtInsFileName = BuiltInsRegistry.builtInsFileName(fqName);
            inputStream = ResourceLoader.open(builtInsFileName);
        }
        // A missing resource also yields null rather than an error.
        if (inputStream != null) {
            Section2 deserializedPackageFragment = TypeUtils2.readPackageFragment(fqName, this.storage, this.module, inputStream);
            return deserializedPackageFragment;
        }
        return null;
    }

    @Override
    public final Collection getSubpackageNames(QualifiedName fqName, Mapper nameFilter) {
        fqName.getClass();
        return EmptyItems.INSTANCE;
    }
}
