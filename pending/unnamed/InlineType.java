/*
 * Describes an inline type whose equality compares the name, parameter descriptors, element count
 * and each element's name and kind; its hash is the parent's times 31.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class InlineType extends GeneratedDescriptor {
    public final boolean inlineFlag;

    public InlineType(String name, ElementProvider provider) {
        super(name, provider, 1);
        this.inlineFlag = true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof InlineType) {
                Descriptor descriptor = (Descriptor) other;
                // The other object must be an InlineType with its flag set, the same name,
                // parameter descriptor arrays equal entry by entry, and the same element count;
                // only then are the elements compared.
                if (this.name.equals(descriptor.name()) && ((InlineType) other).inlineFlag && Arrays.equals((Descriptor[]) parameterDescriptors.getValue(), (Descriptor[]) ((InlineType) other).parameterDescriptors.getValue()) && descriptor.elementCount() == this.count) {
                    int i = 0;
                    int i2 = this.count;
                    while (true) {
                        if (i < i2) {
                            // Element i must match by name and kind; the first mismatch breaks to
                            // return false, and reaching count returns true.
                            if (!Intrinsics.areEqual(elementAt(i).name(), descriptor.elementAt(i).name()) || !Intrinsics.areEqual(elementAt(i).kind(), descriptor.elementAt(i).kind())) {
                                break;
                            }
                            i++;
                        } else {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() * 31;
    }

    @Override
    public final boolean isInline() {
        return this.inlineFlag;
    }
}
