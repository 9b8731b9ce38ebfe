/*
 * Forwards names, keys and all names to the wrapped scope unchanged, and narrows the two lookups
 * by kind mask and by result type. Each result comes from a single call to the delegate, and this
 * class keeps no state beyond that delegate.
 */
package unnamed;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * View over the delegate scope that exposes only {@link BatchCollection} matches and
 * {@link AbstractDescriptor} or {@link ClassDescriptor} lookups.
 */
public final class FilteredClassDelegate extends ScopeBase {
    public final ClassMemberScope delegate;

    public FilteredClassDelegate(ClassMemberScope classMemberScope) {
        super();
        this.delegate = classMemberScope;
    }

    @Override
    public final Set getNames() {
        return this.delegate.getNames();
    }

    @Override
    public final Set getKeys() {
        return this.delegate.getKeys();
    }

    @Override
    public final Collection collectMatches(DescriptorKindFilter descriptorKindFilter, Function1 function1) {
        // Keeps only the kinds present in both masks; if none of COMBINED_MASK's kinds were asked
        // for, the delegate is never queried and an empty list is returned.
        int kindMask = DescriptorKindFilter.COMBINED_MASK & descriptorKindFilter.kindMask;
        DescriptorKindFilter restricted;
        if (kindMask == 0) {
            restricted = null;
        } else {
            // The caller's excludes carry over unchanged.
            restricted = new DescriptorKindFilter(kindMask, descriptorKindFilter.excludes);
        }
        if (restricted == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (Object match : (Iterable) this.delegate.collectMatches(restricted, function1)) {
            if (match instanceof BatchCollection) {
                arrayList.add(match);
            }
        }
        return arrayList;
    }

    @Override
    public final ContextProvider findOne(Name name, int i) {
        // A zero argument is rejected with a NullPointerException before the delegate is asked.
        if (i == 0) {
            throw null;
        }
        ContextProvider found = this.delegate.findOne(name, i);
        ClassDescriptor classDescriptor = null;
        // AbstractDescriptor is tested first, so an object of both types returns through this
        // branch; either way the same object comes back.
        AbstractDescriptor abstractDescriptor = found instanceof AbstractDescriptor ? (AbstractDescriptor) found : null;
        if (abstractDescriptor != null) {
            return abstractDescriptor;
        }
        if (found instanceof ClassDescriptor) {
            classDescriptor = (ClassDescriptor) found;
        }
        if (classDescriptor != null) {
            return classDescriptor;
        }
        return null;
    }

    @Override
    public final Set getAllNames() {
        return this.delegate.getAllNames();
    }

    @Override
    public final String toString() {
        return "Classes from " + this.delegate;
    }
}
