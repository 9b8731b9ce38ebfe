/*
 * Declares a descriptor whose data and copy operations are left to subclasses, covering type and
 * value parameters, overridden members, return type, annotations, visibility and a set of boolean
 * flags. Only the parent and containing-declaration lookups have bodies, and both route through
 * getOriginal.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public abstract class AbstractDescriptor implements Descriptor, BatchCollection {

    @Override
    public abstract List getTypeParameters();

    /**
     * Both the parent and the containing declaration resolve to the original descriptor, so a
     * subclass that returns itself from getOriginal becomes its own parent.
     */
    @Override
    public ContextProvider getParent() {
        return getOriginal();
    }

    @Override
    public DeclarationDescriptor getContainingDeclaration() {
        return getOriginal();
    }

    /**
     * The substitution and default variants each return a ClassMemberScope rather than a
     * descriptor, and their behaviour lies wholly in subclasses.
     */
    public abstract ClassMemberScope substitute(TypeSubstitutor substitutor);

    public abstract ClassMemberScope substituteWith(TypeSubstitutor substitutor, Attributes attributes);

    public abstract ClassMemberScope withSubstitution(Attributes attributes);

    public abstract ClassMemberScope withDefaults();

    public abstract ClassMemberScope withoutDefaults();

    public abstract AbstractDescriptor getOriginal();

    @Override
    public abstract SourceElement getSource();

    public abstract Collection getOverridden();

    public abstract Collection getValueParameters();

    @Override
    public abstract int getKind();

    public abstract boolean isInline();

    public abstract boolean isTailrec();

    public abstract boolean isActual();

    public abstract boolean isExpect();

    public abstract boolean isExternal();

    public abstract TypeBase getReturnType();

    public abstract Annotations getAnnotations();

    public abstract MemberInfo getMemberInfo();

    public abstract List getItems();

    public abstract ClassMemberScope copyBuilder();

    @Override
    public abstract Visibility getVisibility();

    public abstract int getDepth();
}
