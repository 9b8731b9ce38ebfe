/*
 * Placeholder class descriptor belonging to the error module, with exactly one constructor whose
 * return type is an error type of the error-class kind. The constructor is set up with an empty
 * list and default visibility. Its member scope and every scope built for a substitution are error
 * scopes. Substitution leaves the descriptor itself unchanged.
 */
package unnamed;

import kotlin.collections.EmptyList;

public final class ErrorClassDescriptor
        extends ClassDescriptorBase {
    public ErrorClassDescriptor(Name name) {
        super(Annotation.errorModule, name, 3, 1, EmptyList.INSTANCE, Type2.NONE);
        String[] scopeArgs = new String[2];
        TypeCheckerHelper annotations = TypeSubtypeChecker.HELPER;
        MediaTypeParser storageManager = Lockable.SHARED;
        // The constructor has to exist before the member scope, because the scope's arguments
        // include the constructor's name.
        ClassConstructorImpl classConstructorDescriptorImpl = new ClassConstructorImpl(this, null, annotations, true, 1, storageManager);
        classConstructorDescriptorImpl.initialize(EmptyList.INSTANCE, VisibilityValues.DEFAULT);
        scopeArgs[0] = classConstructorDescriptorImpl.getName().value;
        scopeArgs[1] = "";
        ErrorScope classMemberScope = Annotation.createErrorScope(9, scopeArgs);
        ErrorTypeKind classKind = ErrorTypeKind.ERROR_CLASS;
        ErrorTypeConstructor typeConstructor = Annotation.createErrorTypeConstructor(classKind, new String[0]);
        classConstructorDescriptorImpl.returnType = new ErrorType(typeConstructor, classMemberScope, classKind, EmptyList.INSTANCE, false, new String[0]);
        // Hands the error scope, a one-element set holding the constructor, and the constructor
        // itself to the base initialization.
        initialize(classMemberScope, SetBuilder.of(classConstructorDescriptorImpl), classConstructorDescriptorImpl);
    }

    @Override
    public final ContextProvider2 substitute(Substitutor substitutor) {
        // Substitution returns this same instance, so every substituted view of an error class is
        // the same object.
        return this;
    }

    @Override
    public final ClassMemberScope getErrorTypeName(Substitution typeSubstitution, TypeRefiner typeRefiner) {
        // The scope is labelled with the class name and the substitution's text, so different
        // substitutions give differently labelled error scopes.
        String[] scopeArgs = new String[2];
        scopeArgs[0] = this.getName().value;
        scopeArgs[1] = typeSubstitution.toString();
        return Annotation.createErrorScope(9, scopeArgs);
    }

    @Override
    public final String toString() {
        return this.getName().asString();
    }

    @Override
    public final AbstractDescriptor unsubstituted(Substitutor substitutor) {
        return this;
    }
}
