/*
 * Ranks a pair of declarations by name match and abstractness, returning 1, 3 or 4, and reports a
 * count of 3.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class OverridabilityChecker implements Comparison {
    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final int compare(DeclarationDescriptor declarationDescriptor, DeclarationDescriptor declarationDescriptor2, AbstractDescriptor abstractDescriptor) {
        declarationDescriptor.getClass();
        declarationDescriptor2.getClass();
        // Non-functions or different names give 4. With the same name, both abstract gives 1,
        // exactly one abstract gives 3, and neither gives 4. For example, two functions named run
        // where only the first is abstract give 3.
        return (!(declarationDescriptor2 instanceof FunctionDescriptor) || !(declarationDescriptor instanceof FunctionDescriptor) || !Intrinsics.areEqual(((FunctionDescriptor) declarationDescriptor2).getName(), ((FunctionDescriptor) declarationDescriptor).getName())) ? 4 : (DescriptorChecks.isAbstract((FunctionDescriptor) declarationDescriptor2) && DescriptorChecks.isAbstract((FunctionDescriptor) declarationDescriptor)) ? 1 : (DescriptorChecks.isAbstract((FunctionDescriptor) declarationDescriptor2) || DescriptorChecks.isAbstract((FunctionDescriptor) declarationDescriptor)) ? 3 : 4;
    }
}
