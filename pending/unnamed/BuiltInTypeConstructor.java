/*
 * Type constructor for a FunctionClassModel: it reports the model's type parameters and works out
 * the model's direct supertypes from its kind and arity. supertypes chooses a list of qualified
 * class ids for the kind and resolves each one in the module of the owning package. It then builds
 * a simple type with empty attributes over each resolved class, using arguments derived from the
 * model's type parameters. If any built-in class cannot be found, supertypes logs an error and
 * returns null.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class BuiltInTypeConstructor extends ClassTypeConstructorBase {
    /**
     * The model this constructor describes; it is also returned as the classifier and owner
     * descriptor, and supplies toString.
     */
    public final FunctionClassModel classDescriptor;

    public BuiltInTypeConstructor(FunctionClassModel functionClassModel) {
        super(functionClassModel.storage);
        this.classDescriptor = functionClassModel;
    }

    @Override
    public final PlatformHelper loopChecker() {
        return PlatformHelper.VARIANT_0;
    }

    @Override
    public final boolean denotable() {
        return true;
    }

    @Override
    public final ContextProvider classifier() {
        return this.classDescriptor;
    }

    @Override
    public final Collection supertypes() {
        Iterable supertypeIds;
        FunctionClassModel functionClassModel = this.classDescriptor;
        int arity = functionClassModel.arity;
        // Kind ordinals 0 and 1 get only DEFAULT_SUPERTYPE. Ordinal 2 gets BASE_SUPERTYPE plus the
        // Function class numbered by arity in FUNCTION_PACKAGE. Ordinal 3 gets BASE_SUPERTYPE plus
        // the SuspendFunction class numbered by arity in SUSPEND_FUNCTION_PACKAGE. For example,
        // arity 2 with ordinal 2 yields two ids, the second named by
        // FunctionKind.Function.numberedName(2).
        int ordinal = functionClassModel.kind.ordinal();
        if (ordinal == 0) {
            supertypeIds = CollectionsKt.listOf(FunctionClassModel.DEFAULT_SUPERTYPE);
        } else if (ordinal == 1) {
            supertypeIds = CollectionsKt.listOf(FunctionClassModel.DEFAULT_SUPERTYPE);
        } else if (ordinal == 2) {
            supertypeIds = ArrayUtils.toList(new QualifiedId[]{FunctionClassModel.BASE_SUPERTYPE, new QualifiedId(BuiltinPackages.FUNCTION_PACKAGE, FunctionKind.Function.numberedName(arity))});
        } else if (ordinal != 3) {
            ExceptionThrowers.unreachable();
            return null;
        } else {
            supertypeIds = ArrayUtils.toList(new QualifiedId[]{FunctionClassModel.BASE_SUPERTYPE, new QualifiedId(BuiltinPackages.SUSPEND_FUNCTION_PACKAGE, FunctionKind.SuspendFunction.numberedName(arity))});
        }
        // The owner is cast to PackageFragment, so a model whose owner is anything else fails here
        // with ClassCastException.
        ModuleRef module = ((PackageFragment) functionClassModel.owner).module();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(supertypeIds, 10));
        Iterator it = supertypeIds.iterator();
        while (it.hasNext()) {
            QualifiedId qualifiedId = (QualifiedId) it.next();
            AbstractDescriptor descriptor = ContinuationIntercepts.findClass(module, qualifiedId);
            // One unresolved id ends the whole computation with null, and any supertypes already
            // built are dropped.
            if (descriptor == null) {
                Logger.error("Built-in class ", qualifiedId, " not found");
                return null;
            }
            List list = functionClassModel.typeParameters;
            // The resolved class's own parameter count and the model's type parameters go to
            // vq.K1. Each element it yields becomes a TypeArgument built from that parameter's
            // getScheduler value.
            Iterable parameters = vq.K1(descriptor.classConstructor().getParameters().size(), list);
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(parameters, 10));
            Iterator it2 = parameters.iterator();
            while (it2.hasNext()) {
                ContextProvider typeParameter = (TypeParameter) it2.next();
                arrayList2.add(new TypeArgument(typeParameter.getScheduler()));
            }
            IntegerTypes.FACTORY.getClass();
            // Every supertype is a simple type over the resolved class, with the shared empty
            // attribute set.
            arrayList.add(ConstantFactory.simpleType(IntegerTypes.EMPTY, descriptor, arrayList2));
        }
        return vq.O1(arrayList);
    }

    @Override
    public final List getParameters() {
        return this.classDescriptor.typeParameters;
    }

    @Override
    public final AbstractDescriptor ownerDescriptor() {
        return this.classDescriptor;
    }

    @Override
    public final String toString() {
        return this.classDescriptor.toString();
    }
}
