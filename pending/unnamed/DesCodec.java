/*
 * Combines several unrelated behaviours behind one class whose single untyped state field is cast
 * to whatever each method needs: a DES block cipher, declaration rendering, a notification
 * throttle, rope rebalancing, connection cleanup, descriptor lookups and a security-descriptor
 * parser. The constructor or a later call decides what state holds (a map, stack, task queue,
 * lock, renderer, key schedule or entry array), and kind picks between branches in the
 * multi-purpose methods. Only the methods that match the constructor used will work; any other
 * method fails with a ClassCastException on its first cast. For the cipher, init must run before
 * processBlock, because init stores the expanded key that processBlock reads.
 */
package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.garmevel.notify.ChannelRules;
import com.garmevel.notify.NotifyLevel;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each interface method casts state to its own type, so one instance only serves the interfaces
 * that match the object its constructor stored. For example, lock and unlock need a ReentrantLock
 * passed through the (Object, int) constructor, and processBlock needs a prior init.
 */
public class DesCodec implements StreamTransform, Locker, Keyed, Renderer, Includer, Lockable, ChannelRules, Limiter, Sentinel {

    /**
     * Bit masks ordered from most to least significant, so index 0 selects 0x80 and index 7
     * selects 0x01; init uses them to read key bits in big-endian bit order within each byte.
     */
    public static final short[] BIT_MASKS = {
            0x80, 0x40, 0x20, 0x10,
            0x08, 0x04, 0x02, 0x01};

    /**
     * Twenty-four single-bit masks where entry l equals 1 << (23 - l), for example entry 0 is
     * 8388608 = 2^23 and entry 23 is 1; init ORs them into a subkey word to place 24 chosen bits
     * in its low 24 bits.
     */
    public static final int[] SHIFT_MASKS_28 = {8388608, 4194304, 2097152, 1048576, 524288, 262144, 131072, 65536,
            32768, 16384, 8192, 4096, 2048, 1024, 512, 256, 128, 64, 32, 16, 8, 4, 2, 1};
    /**
     * Fifty-six bit positions into the 8-byte key, read in init as byte l >>> 3 and mask
     * BIT_MASKS[l & 7]; for example 57 reads byte 7 with mask index 1, that is 0x40.
     */
    public static final byte[] PC1_TABLE = {56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34,
            26, 18, 10, 2, 59, 51, 43, 35, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 60, 52, 44, 36,
            28, 20, 12, 4, 27, 19, 11, 3};
    /**
     * One rotation distance per round, sixteen in all; init always rotates the original bit array
     * by this amount rather than the previous round's result, so each entry is a total offset.
     */
    public static final byte[] KEY_SHIFTS = {1, 2, 4, 6, 8, 10, 12, 14, 15, 17, 19, 21, 23, 25, 27, 28};
    /**
     * Forty-eight indices into the rotated 56-bit array; the first 24 fill the even subkey word of
     * a round and the last 24 fill the odd word.
     */
    public static final byte[] PC2_TABLE = {13, 16, 10, 23, 0, 4, 2, 27, 14, 5, 20, 9, 22, 18, 11, 3, 25, 7, 15, 6, 26,
            19, 12, 1, 40, 51, 30, 36, 46, 54, 29, 39, 50, 44, 32, 47, 43, 48, 38, 55, 33, 52, 45, 41, 49, 35, 28, 31};
    /**
     * Eight 64-entry lookup tables (A to H) that processBlock indexes with 6-bit values cut from
     * the rotated half-block XOR key word; one round ORs all eight results into a single 32-bit
     * word that is XORed into the other half.
     */
    public static final int[] SP_FLAGS_A = {android.R.attr.transitionName, 0, 65536, android.R.attr.fillColor,
            android.R.attr.manageSpaceActivity, 66564, 4, 65536, 1024, android.R.attr.transitionName,
            android.R.attr.fillColor, 1024, 16778244, android.R.attr.manageSpaceActivity, 16777216, 4, 1028, 16778240,
            16778240, 66560, 66560, android.R.attr.theme, android.R.attr.theme, 16778244, 65540, 16777220, 16777220,
            65540, 0, 1028, 66564, 16777216, 65536, android.R.attr.fillColor, 4, android.R.attr.theme,
            android.R.attr.transitionName, 16777216, 16777216, 1024, android.R.attr.manageSpaceActivity, 65536, 66560,
            16777220, 1024, 4, 16778244, 66564, android.R.attr.fillColor, 65540, android.R.attr.theme, 16778244,
            16777220, 1028, 66564, android.R.attr.transitionName, 1028, 16778240, 16778240, 0, 65540, 66560, 0,
            android.R.attr.manageSpaceActivity};
    public static final int[] SP_FLAGS_B = {-2146402272, -2147450880, 32768, 1081376, 1048576, 32, -2146435040,
            -2147450848, -2147483616, -2146402272, -2146402304, Integer.MIN_VALUE, -2147450880, 1048576, 32,
            -2146435040, 1081344, 1048608, -2147450848, 0, Integer.MIN_VALUE, 32768, 1081376, -2146435072, 1048608,
            -2147483616, 0, 1081344, 32800, -2146402304, -2146435072, 32800, 0, 1081376, -2146435040, 1048576,
            -2147450848, -2146435072, -2146402304, 32768, -2146435072, -2147450880, 32, -2146402272, 1081376, 32, 32768,
            Integer.MIN_VALUE, 32800, -2146402304, 1048576, -2147483616, 1048608, -2147450848, -2147483616, 1048608,
            1081344, 0, -2147450880, 32800, Integer.MIN_VALUE, -2146435040, -2146402272, 1081344};
    public static final int[] SP_FLAGS_C = {520, 134349312, 0, 134348808, 134218240, 0, 131592, 134218240, 131080,
            134217736, 134217736, 131072, 134349320, 131080, 134348800, 520, 134217728, 8, 134349312, 512, 131584,
            134348800, 134348808, 131592, 134218248, 131584, 131072, 134218248, 8, 134349320, 512, 134217728, 134349312,
            134217728, 131080, 520, 131072, 134349312, 134218240, 0, 512, 131080, 134349320, 134218240, 134217736, 512,
            0, 134348808, 134218248, 131072, 134217728, 134349320, 8, 131592, 131584, 134217736, 134348800, 134218248,
            520, 134348800, 131592, 8, 134348808, 131584};
    public static final int[] SP_FLAGS_D = {8396801, 8321, 8321, 128, 8396928, 8388737, 8388609, 8193, 0, 8396800,
            8396800, 8396929, 129, 0, 8388736, 8388609, 1, 8192, 8388608, 8396801, 128, 8388608, 8193, 8320, 8388737, 1,
            8320, 8388736, 8192, 8396928, 8396929, 129, 8388736, 8388609, 8396800, 8396929, 129, 0, 0, 8396800, 8320,
            8388736, 8388737, 1, 8396801, 8321, 8321, 128, 8396929, 129, 1, 8192, 8388609, 8193, 8396928, 8388737, 8193,
            8320, 8388608, 8396801, 128, 8388608, 8192, 8396928};
    public static final int[] SP_FLAGS_E = {256, 34078976, 34078720, 1107296512, 524288, 256, 1073741824, 34078720,
            1074266368, 524288, 33554688, 1074266368, 1107296512, 1107820544, 524544, 1073741824, 33554432, 1074266112,
            1074266112, 0, 1073742080, 1107820800, 1107820800, 33554688, 1107820544, 1073742080, 0, 1107296256,
            34078976, 33554432, 1107296256, 524544, 524288, 1107296512, 256, 33554432, 1073741824, 34078720, 1107296512,
            1074266368, 33554688, 1073741824, 1107820544, 34078976, 1074266368, 256, 33554432, 1107820544, 1107820800,
            524544, 1107296256, 1107820800, 34078720, 0, 1074266112, 1107296256, 524544, 33554688, 1073742080, 524288,
            0, 1074266112, 34078976, 1073742080};
    public static final int[] SP_FLAGS_F = {536870928, 541065216, 16384, 541081616, 541065216, 16, 541081616, 4194304,
            536887296, 4210704, 4194304, 536870928, 4194320, 536887296, 536870912, 16400, 0, 4194320, 536887312, 16384,
            4210688, 536887312, 16, 541065232, 541065232, 0, 4210704, 541081600, 16400, 4210688, 541081600, 536870912,
            536887296, 16, 541065232, 4210688, 541081616, 4194304, 16400, 536870928, 4194304, 536887296, 536870912,
            16400, 536870928, 541081616, 4210688, 541065216, 4210704, 541081600, 0, 541065232, 16, 16384, 541065216,
            4210704, 16384, 4194320, 536887312, 0, 541081600, 536870912, 4194320, 536887312};
    public static final int[] SP_FLAGS_G = {2097152, 69206018, 67110914, 0, 2048, 67110914, 2099202, 69208064,
            69208066, 2097152, 0, 67108866, 2, 67108864, 69206018, 2050, 67110912, 2099202, 2097154, 67110912, 67108866,
            69206016, 69208064, 2097154, 69206016, 2048, 2050, 69208066, 2099200, 2, 67108864, 2099200, 67108864,
            2099200, 2097152, 67110914, 67110914, 69206018, 69206018, 2, 2097154, 67108864, 67110912, 2097152, 69208064,
            2050, 2099202, 69208064, 2050, 67108866, 69208066, 69206016, 2099200, 0, 2, 69208066, 0, 2099202, 69206016,
            2048, 67108866, 67110912, 2048, 2097154};
    public static final int[] SP_FLAGS_H = {268439616, 4096, 262144, 268701760, 268435456, 268439616, 64, 268435456,
            262208, 268697600, 268701760, 266240, 268701696, 266304, 4096, 64, 268697600, 268435520, 268439552, 4160,
            266240, 262208, 268697664, 268701696, 4160, 0, 0, 268697664, 268435520, 268439552, 266304, 262144, 266304,
            262144, 268701696, 4096, 64, 268697664, 4096, 266304, 268439552, 64, 268435520, 268697600, 268697664,
            268435456, 262144, 268439616, 0, 268701760, 262208, 268435520, 268697600, 268439552, 268439616, 0, 268701760,
            266240, 266240, 4160, 4160, 262208, 268435456, 268701696};

    /**
     * Selects the branch in renderClassHeader, renderConstructor, renderSimpleFunction,
     * renderProperty and toString; 5 picks the reference-building path, 21 and 27 pick the special
     * toString forms.
     */
    public final int kind;

    /**
     * Shared by every method and replaced by init and parseSecurityDescriptor; its runtime type
     * must match the method being called.
     */
    public Object state;

    /**
     * Returns true and records now when this key was not seen within the last 300000 units; a
     * suppressed call does not refresh the stored time. For example, a key last sent at 1000 is
     * blocked at now = 200000 (difference 199000) and allowed at now = 301000 (difference 300000,
     * not below the limit). Needs state to be the HashMap made by the (7, marker) constructor.
     */
    public boolean shouldNotify(String str, boolean enabled, long now) {
        HashMap lastSent = (HashMap) this.state;
        // Throws NullPointerException for a null str before the map is touched.
        str.getClass();
        // The enabled flag is part of the key, so "on:" and "off:" events for the same text are
        // throttled independently.
        str = (enabled ? "on:" : "off:").concat(str);
        Long l = (Long) lastSent.get(str);
        if (l != null && now - l.longValue() < 300000L) {
            return false;
        }
        lastSent.put(str, Long.valueOf(now));
        // Pruning only starts once the map holds more than 512 keys after this insert; entries are
        // then removed wherever the predicate built from now matches, so the map can stay above
        // 512 if few match.
        if (lastSent.size() > 512) {
            Collection entries = lastSent.entrySet();
            RetentionFilter filter = new RetentionFilter(now, 12);
            entries.removeIf(new FilterPredicate(filter, 3));
        }
        return true;
    }

    /**
     * Builds a rope from pieces using a stack of balanced subtrees kept in size bins from
     * RopeNode.MIN_LENGTHS. A balanced piece is pushed, or merged with smaller subtrees on top of
     * the stack first; an unbalanced RopeNode is split and its left then right children are
     * appended recursively, which keeps the byte order. Any other rope type ends in an
     * IllegalArgumentException. Needs state to be the Stack made by the (25, marker) constructor.
     */
    public void appendRope(ByteRope byteRope) {
        if (byteRope.isBalanced()) {
            int size = byteRope.size();
            int[] minLengths = RopeNode.MIN_LENGTHS;
            // When size is absent, binarySearch returns -(insertionPoint) - 1.
            int depthBin = Arrays.binarySearch(minLengths, size);
            // a missing length maps to the bin just below its insertion point
            if (depthBin < 0) {
                // Turns that result into insertionPoint - 1, the last bin whose minimum is below
                // size: a result of -5 becomes -4 and then 3.
                depthBin++;
                depthBin = -depthBin - 1;
            }
            int binEnd = minLengths[depthBin + 1];
            Stack stack = (Stack) this.state;
            if (!stack.isEmpty() && ((ByteRope) stack.peek()).size() < binEnd) {
                int binStart = minLengths[depthBin];
                ByteRope newTree = (ByteRope) stack.pop();
                // Gathers every stacked subtree smaller than this piece's own bin into one
                // left-leaning tree; popping and placing each one as the left child keeps the
                // earlier bytes first.
                while (!stack.isEmpty() && ((ByteRope) stack.peek()).size() < binStart) {
                    ByteRope left = (ByteRope) stack.pop();
                    newTree = new RopeNode(left, newTree);
                }
                RopeNode combined = new RopeNode(newTree, byteRope);
                // Keeps folding stacked subtrees into combined while the top is smaller than the
                // minimum of the bin after combined's own, so the stack stays ordered with larger
                // subtrees lower down.
                while (!stack.isEmpty()) {
                    int[] lengths = RopeNode.MIN_LENGTHS;
                    int bin = Arrays.binarySearch(lengths, combined.totalLength);
                    if (bin < 0) {
                        bin++;
                        bin = -bin - 1;
                    }
                    // Moves from combined's bin to the next one up; a top subtree at least that
                    // large is big enough to stay separate and stops the loop.
                    bin++;
                    int end = lengths[bin];
                    if (((ByteRope) stack.peek()).size() >= end) {
                        break;
                    }
                    ByteRope left = (ByteRope) stack.pop();
                    combined = new RopeNode(left, combined);
                }
                stack.push(combined);
                return;
            }
            stack.push(byteRope);
            return;
        }
        if (byteRope instanceof RopeNode) {
            RopeNode node = (RopeNode) byteRope;
            appendRope(node.left);
            appendRope(node.right);
            return;
        }
        String typeName = String.valueOf(byteRope.getClass());
        ExceptionThrowers.illegalArgument(StringConcat.join(new StringBuilder(typeName.length() + 49),
                "Has a new type of ByteString been created? Found ", typeName));
    }

    /**
     * Closes every connection slot with no pending work and drops it from the queue; slots that
     * still have pending work stay open and listed. Needs state to be the TaskQueue made by the
     * (int, byte) constructor's default branch.
     */
    public void closeAllConnections() {
        TaskQueue taskQueue = (TaskQueue) this.state;
        Iterator it = ((ConcurrentLinkedQueue) taskQueue.connections).iterator();
        it.getClass();
        while (it.hasNext()) {
            ConnectionSlot connectionSlot = (ConnectionSlot) it.next();
            connectionSlot.getClass();
            Socket socket;
            // The emptiness check, the removal and the closed flag are done together under the
            // slot's monitor, so no work can be added between the check and marking the slot
            // closed.
            synchronized (connectionSlot) {
                if (connectionSlot.pending.isEmpty()) {
                    it.remove();
                    connectionSlot.closed = true;
                    socket = connectionSlot.socket;
                    socket.getClass();
                } else {
                    socket = null;
                }
            }
            // The socket is closed after the monitor is released, so the slot's lock is not held
            // while the socket shuts down.
            if (socket != null) {
                Util.closeQuietly(socket);
            }
        }
        // The cleanup queue is cancelled only when no connection is left, including slots that
        // were still busy.
        if (((ConcurrentLinkedQueue) taskQueue.connections).isEmpty()) {
            ((Releaser) taskQueue.cleanupQueue).cancelAll();
        }
    }

    /**
     * Hashes the key into one bucket and asks that bucket's chain for a match; returns null when
     * there are no buckets or the bucket is empty. For example, a hash code of -7 with 4 buckets
     * uses bucket 7 % 4 = 3.
     */
    public Entry lookupEntry(Key key) {
        BindingNode[] buckets = (BindingNode[]) ((CharBuffer2) this.state).buckets;
        int length = buckets.length;
        Object entry = null;
        if (length != 0) {
            BindingNode bindingNode = buckets[Math.abs(key.hashCode()) % buckets.length];
            if (bindingNode != null) {
                entry = bindingNode.find(key);
            }
        }
        return (Entry) entry;
    }

    /**
     * Adds one to each counter whose index is in set, as a single atomic swap of a whole new array
     * in the shared flow; an empty set changes nothing. For example, counters {2, 0, 5} and set
     * {0, 2} become {3, 0, 6}. Indices in set beyond the array length are ignored.
     */
    public void incrementIndices(Set set) {
        set.getClass();
        if (!set.isEmpty()) {
            ConflatedStateFlow conflatedStateFlow = (ConflatedStateFlow) this.state;
            Object value;
            int[] counts;
            // Compare-and-set retry loop: a fresh copy is built from the latest value each time,
            // so a concurrent update between getValue and updateState makes the swap fail and the
            // increments are recomputed rather than lost.
            do {
                value = conflatedStateFlow.getValue();
                int[] current = (int[]) value;
                int length = current.length;
                counts = new int[length];
                for (int i = 0; i < length; i++) {
                    counts[i] = set.contains(Integer.valueOf(i)) ? current[i] + 1 : current[i];
                }
                EmptyCounts nullValue = ContinuationIntercepts.NULL_VALUE;
                // A null expected value is replaced by the flow's null marker before the
                // compare-and-set.
                if (value == null) {
                    value = nullValue;
                }
            } while (!conflatedStateFlow.updateState(value, counts));
        }
    }

    /**
     * Resolves a Java class to its descriptor. A nested class is looked up by simple name in the
     * scope of its recursively resolved outer class, and a top-level class goes through the
     * resolver of its package fragment. Returns null when the outer class, the classifier or the
     * package fragment cannot be found, or when the classifier found is not a class descriptor.
     */
    public AbstractDescriptor findClassDescriptor(ClassRef classRef) {
        classRef.getClass();
        QualifiedName fqName = classRef.getFqName();
        Class jClass = classRef.jClass;
        Class declaringClass = jClass.getDeclaringClass();
        ClassRef outerRef = null;
        if (declaringClass != null) {
            outerRef = new ClassRef(declaringClass);
        }
        if (outerRef != null) {
            AbstractDescriptor classDescriptor = findClassDescriptor(outerRef);
            ClassMemberScope scope = classDescriptor != null ? classDescriptor.withDefaults() : null;
            ContextProvider classifier = scope != null ? scope.findClassifier(SimpleName.identifier(jClass.getSimpleName()), 19) : null;
            if ((classifier instanceof AbstractDescriptor)) {
                return (AbstractDescriptor) classifier;
            }
            return null;
        }
        // Wraps the possibly null fragment in a list so that a missing fragment becomes an empty
        // list and firstOrNull yields null.
        PackageFragment packageFragment = (PackageFragment) CollectionsKt.firstOrNull(CollectionsKt.listOfNotNull(((LazyPackageFragmentProvider) this.state).getOrCreatePackageFragment(fqName.parent())));
        if (packageFragment != null) {
            ClassResolver resolver = packageFragment.components.classResolver;
            resolver.getClass();
            return resolver.resolveClass(SimpleName.identifier(jClass.getSimpleName()), classRef);
        }
        return null;
    }

    /**
     * For kinds other than 5, appends a class header to the StringBuilder passed as obj, in order:
     * annotations, context receivers, visibility, modality, modifiers, keyword, name, type
     * parameters, primary constructor, supertypes and where clause, then returns the Unit
     * instance. Kind 5 returns null without writing anything.
     */
    public Object renderClassHeader(AbstractDescriptor descriptor, Object obj) {
        UnitValue result = null;
        switch (this.kind) {
            case 5:
                break;
            default: {
                StringBuilder stringBuilder = (StringBuilder) obj;
                RendererImpl rendererImpl = (RendererImpl) this.state;
                RendererOptions rendererOptions = rendererImpl.options;
                // Depth 4 marks an enum entry, which gets no visibility, type parameters,
                // constructor or supertypes in the output.
                boolean isEnumEntry = descriptor.getDepth() == 4;
                // When rendering starts from the name, all of the prefix up to and including the
                // keyword is skipped.
                if (!rendererImpl.isStartFromName()) {
                    rendererImpl.renderAnnotations(stringBuilder, descriptor, null);
                    List contextReceivers = descriptor.getContextReceivers();
                    contextReceivers.getClass();
                    rendererImpl.renderContextReceivers(stringBuilder, contextReceivers);
                    if (!isEnumEntry) {
                        AccessVisibility visibility = descriptor.getVisibility();
                        visibility.getClass();
                        rendererImpl.renderVisibility(visibility, stringBuilder);
                    }
                    // Modality is printed except for two combinations of kind and modality checked
                    // here; a modality of 0 ends in NullPointerException through throw null.
                    if ((descriptor.getDepth() != 2 || descriptor.getModality() != 4)
                            && (!KindOps.isSingleton(descriptor.getDepth()) || descriptor.getModality() != 1)) {
                        int modality = descriptor.getModality();
                        if (modality == 0) {
                            throw null;
                        }
                        rendererImpl.renderModality(stringBuilder, modality, RendererImpl.implicitModality(descriptor));
                    }
                    rendererImpl.renderMemberModifiers(descriptor, stringBuilder);
                    // Each modifier is printed only when the renderer's modifier set enables it
                    // and the descriptor has the property.
                    rendererImpl.renderModifier(stringBuilder, rendererImpl.getModifiers().contains(RenderFlag.INNER) && descriptor.isInner(), "inner");
                    rendererImpl.renderModifier(stringBuilder, rendererImpl.getModifiers().contains(RenderFlag.DATA) && descriptor.isData(), "data");
                    rendererImpl.renderModifier(stringBuilder, rendererImpl.getModifiers().contains(RenderFlag.INLINE) && descriptor.isInline(), "inline");
                    rendererImpl.renderModifier(stringBuilder, rendererImpl.getModifiers().contains(RenderFlag.VALUE) && descriptor.isValue(), "value");
                    rendererImpl.renderModifier(stringBuilder, rendererImpl.getModifiers().contains(RenderFlag.FUN) && descriptor.isFun(), "fun");
                    String keyword;
                    if (descriptor.isCompanionObject()) {
                        keyword = "companion object";
                    } else {
                        // Ordinals 0 to 5 map to the six class keywords; any other ordinal reports
                        // a missing branch, and the break then leaves the switch with result still
                        // null.
                        int kindOrdinal = KindOps.ordinalOf(descriptor.getDepth());
                        if (kindOrdinal == 0) {
                            keyword = "class";
                        } else if (kindOrdinal == 1) {
                            keyword = "interface";
                        } else if (kindOrdinal == 2) {
                            keyword = "enum class";
                        } else if (kindOrdinal == 3) {
                            keyword = "enum entry";
                        } else if (kindOrdinal == 4) {
                            keyword = "annotation class";
                        } else if (kindOrdinal == 5) {
                            keyword = "object";
                        } else {
                            ExceptionThrowers.noWhenBranch();
                            break;
                        }
                    }
                    stringBuilder.append(rendererImpl.renderKeyword(keyword));
                }
                // A normal class prints its name after a space; a companion object instead prints
                // "of" and its container's name when that option is on, and prints its own name
                // only in verbose mode or when it differs from the default companion name.
                if (!ClassKinds.isCompanionObject(descriptor)) {
                    if (!rendererImpl.isStartFromName()) {
                        RendererImpl.renderSpaceIfNeeded(stringBuilder);
                    }
                    rendererImpl.renderName(descriptor, stringBuilder, true);
                } else {
                    if ((Boolean) rendererOptions.renderCompanionObjectName.getValue(rendererOptions, RendererOptions.PROPERTIES[30])) {
                        // The keyword is written here only when starting from the name, since the
                        // prefix block above already wrote it otherwise.
                        if (rendererImpl.isStartFromName()) {
                            stringBuilder.append("companion object");
                        }
                        RendererImpl.renderSpaceIfNeeded(stringBuilder);
                        DeclarationNode container = descriptor.getContainingDeclaration();
                        if (container != null) {
                            stringBuilder.append("of ");
                            SimpleName name = container.getName();
                            name.getClass();
                            stringBuilder.append(rendererImpl.renderSimpleName(name, false));
                        }
                    }
                    if (rendererImpl.isVerbose() || !Intrinsics.areEqual(descriptor.getName(), NameConstants.DEFAULT_COMPANION_NAME)) {
                        if (!rendererImpl.isStartFromName()) {
                            RendererImpl.renderSpaceIfNeeded(stringBuilder);
                        }
                        SimpleName name = descriptor.getName();
                        name.getClass();
                        stringBuilder.append(rendererImpl.renderSimpleName(name, true));
                    }
                }
                if (!isEnumEntry) {
                    List typeParameters = descriptor.getDeclaredTypeParameters();
                    typeParameters.getClass();
                    rendererImpl.renderTypeParameters(stringBuilder, typeParameters, false);
                    rendererImpl.renderCapturedTypeParameters(descriptor, stringBuilder);
                    // Singleton kinds never show a primary constructor; for the others it is
                    // printed only when the option is on and a constructor exists.
                    if (!KindOps.isSingleton(descriptor.getDepth())
                            && (Boolean) rendererOptions.classWithPrimaryConstructor.getValue(rendererOptions, RendererOptions.PROPERTIES[7])) {
                        CtorDescriptor constructor = descriptor.getExtensionReceiver();
                        if (constructor != null) {
                            stringBuilder.append(" ");
                            rendererImpl.renderAnnotations(stringBuilder, constructor, null);
                            AccessVisibility visibility = constructor.getVisibility();
                            visibility.getClass();
                            rendererImpl.renderVisibility(visibility, stringBuilder);
                            stringBuilder.append(rendererImpl.renderKeyword("constructor"));
                            List parameters = constructor.getValueParameters();
                            parameters.getClass();
                            rendererImpl.renderValueParameters(stringBuilder, parameters, constructor.hasSynthesizedParameterNames());
                        }
                    }
                    // Supertypes are skipped when the option says so or the class type is Nothing,
                    // and also when the only supertype is Any, so an implicit Any never appears
                    // after the colon.
                    if (!(Boolean) rendererOptions.withoutSuperTypes.getValue(rendererOptions, RendererOptions.PROPERTIES[21])
                            && !TypeChecks.isNothing(descriptor.getDefaultType())) {
                        Collection collection = descriptor.getTypeConstructor().getSupertypes();
                        collection.getClass();
                        if (!collection.isEmpty()
                                && (collection.size() != 1 || !TypeChecks.isAnyType((TypeInfo) collection.iterator().next()))) {
                            RendererImpl.renderSpaceIfNeeded(stringBuilder);
                            stringBuilder.append(": ");
                            CollectionsKt.joinTo(collection, stringBuilder, ", ", "", "", -1, "...", new RenderCallback(rendererImpl, 2));
                        }
                    }
                    rendererImpl.renderWhereSuffix(stringBuilder, typeParameters);
                }
                result = UnitValue.INSTANCE;
                break;
            }
        }
        return result;
    }

    /**
     * Kind 5 returns a FunctionHandle through renderSimpleFunction; otherwise it writes a
     * constructor signature to the StringBuilder in obj and returns the Unit instance.
     */
    public Object renderConstructor(CtorDescriptor constructorDescriptor, Object obj) {
        switch (this.kind) {
            case 5:
                return renderSimpleFunction(constructorDescriptor, obj);
            default: {
                boolean isPrimary = constructorDescriptor.isPrimary;
                StringBuilder stringBuilder = (StringBuilder) obj;
                RendererImpl rendererImpl = (RendererImpl) this.state;
                rendererImpl.getClass();
                rendererImpl.renderAnnotations(stringBuilder, constructorDescriptor, null);
                RendererOptions rendererOptions = rendererImpl.options;
                OptionProperty renderDefaultVisibility = rendererOptions.renderDefaultVisibility;
                PropertyHandle[] properties = RendererOptions.PROPERTIES;
                boolean visibilityRendered = false;
                // Visibility is printed when default visibility is requested or the class modality
                // is not 2; whether anything was printed feeds the keyword decision below.
                if ((Boolean) renderDefaultVisibility.getValue(rendererOptions, properties[13])
                        || constructorDescriptor.getConstructedClass().getModality() != 2) {
                    AccessVisibility visibility = constructorDescriptor.getVisibility();
                    visibility.getClass();
                    visibilityRendered = rendererImpl.renderVisibility(visibility, stringBuilder);
                }
                rendererImpl.renderMemberKind(constructorDescriptor, stringBuilder);
                boolean keywordRendered;
                // The "constructor" keyword is dropped only for a primary constructor with the
                // option off and no visibility printed; otherwise it is required in front of
                // annotations or visibility.
                if (!(Boolean) rendererOptions.renderConstructorKeyword.getValue(rendererOptions, properties[39]) && isPrimary && !visibilityRendered) {
                    keywordRendered = false;
                } else {
                    keywordRendered = true;
                }
                if (keywordRendered) {
                    stringBuilder.append(rendererImpl.renderKeyword("constructor"));
                }
                AbstractDescriptor abstractDescriptor = constructorDescriptor.getContainingClass();
                abstractDescriptor.getClass();
                // With this option on, the class name and type parameters follow the keyword, and
                // a space separates them only when the keyword was printed.
                if ((Boolean) rendererOptions.secondaryConstructorsAsPrimary.getValue(rendererOptions, properties[24])) {
                    if (keywordRendered) {
                        stringBuilder.append(" ");
                    }
                    rendererImpl.renderName(abstractDescriptor, stringBuilder, true);
                    rendererImpl.renderTypeParameters(stringBuilder, constructorDescriptor.getTypeParameters(), false);
                }
                List parameters = constructorDescriptor.getValueParameters();
                parameters.getClass();
                rendererImpl.renderValueParameters(stringBuilder, parameters, constructorDescriptor.hasSynthesizedParameterNames());
                // A secondary constructor gets a " : this(...)" delegation listing only the
                // primary constructor's parameters that have no default value and are not vararg;
                // nothing is added when that list is empty or there is no primary constructor.
                if ((Boolean) rendererOptions.renderConstructorDelegation.getValue(rendererOptions, properties[15]) && !isPrimary) {
                    CallableNode primaryConstructor = abstractDescriptor.getExtensionReceiver();
                    if (primaryConstructor != null) {
                        Iterable primaryParameters = primaryConstructor.getValueParameters();
                        primaryParameters.getClass();
                        ArrayList requiredParameters = new ArrayList<>();
                        for (Object next : primaryParameters) {
                            ParamDescriptor valueParameter = (ParamDescriptor) next;
                            if (!valueParameter.declaresDefaultValue() && valueParameter.varargElementType == null) {
                                requiredParameters.add(next);
                            }
                        }
                        if (!requiredParameters.isEmpty()) {
                            stringBuilder.append(" : ");
                            stringBuilder.append(rendererImpl.renderKeyword("this"));
                            stringBuilder.append(CollectionsKt.joinToString(requiredParameters, ", ", "(", ")", -1, "...", Transform.PARAM_NAME));
                        }
                    }
                }
                // The where clause is written only in the same mode that printed the type
                // parameters above.
                if ((Boolean) rendererOptions.secondaryConstructorsAsPrimary.getValue(rendererOptions, RendererOptions.PROPERTIES[24])) {
                    rendererImpl.renderWhereSuffix(stringBuilder, constructorDescriptor.getTypeParameters());
                }
                return UnitValue.INSTANCE;
            }
        }
    }

    /**
     * Kind 5 wraps the descriptor in a FunctionHandle owned by the container in state; other kinds
     * render into the StringBuilder passed as obj.
     */
    public Object renderSimpleFunction(FunDescriptor simpleFunctionDescriptor, Object obj) {
        switch (this.kind) {
            case 5:
                return new FunctionHandle((OwnerContainer) this.state, simpleFunctionDescriptor);
            default:
                renderFunction(simpleFunctionDescriptor, (StringBuilder) obj);
                return UnitValue.INSTANCE;
        }
    }

    /**
     * Writes a function signature: prefix modifiers, "fun", type parameters, receiver, name,
     * parameters, return type and where clause. Starting from the name skips everything up to the
     * name; startFromDeclarationKeyword keeps "fun" and the receiver but drops annotations and
     * modifiers.
     */
    public void renderFunction(FunDescriptor functionDescriptor, StringBuilder sb) {
        RendererImpl renderer = (RendererImpl) this.state;
        RendererOptions rendererOptions = renderer.options;
        if (!renderer.isStartFromName()) {
            PropertyHandle[] properties = RendererOptions.PROPERTIES;
            if (!(Boolean) rendererOptions.startFromDeclarationKeyword.getValue(rendererOptions, properties[5])) {
                renderer.renderAnnotations(sb, functionDescriptor, null);
                List contextReceivers = functionDescriptor.getContextReceivers();
                contextReceivers.getClass();
                renderer.renderContextReceivers(sb, contextReceivers);
                AccessVisibility visibility = functionDescriptor.getVisibility();
                visibility.getClass();
                renderer.renderVisibility(visibility, sb);
                renderer.renderModalityForCallable(functionDescriptor, sb);
                if ((Boolean) rendererOptions.renderFunctionModifiers.getValue(rendererOptions, properties[42])) {
                    renderer.renderMemberModifiers(functionDescriptor, sb);
                }
                renderer.renderOverride(functionDescriptor, sb);
                if ((Boolean) rendererOptions.renderFunctionModifiers.getValue(rendererOptions, properties[42])) {
                    // a modifier inherited from an overridden function is only repeated when forced
                    boolean isOperator = false;
                    if (functionDescriptor.isOperator()) {
                        Collection overridden = functionDescriptor.getOverriddenDescriptors();
                        overridden.getClass();
                        boolean overridesOperator = false;
                        for (Object next : overridden) {
                            if (((FunDescriptor) next).isOperator()) {
                                overridesOperator = true;
                                break;
                            }
                        }
                        // Operator is printed when no overridden function is already an operator,
                        // or when the option to always render modifiers is on; for example, an
                        // operator override of an operator function prints it only with that
                        // option.
                        isOperator = !overridesOperator
                                || (Boolean) rendererOptions.alwaysRenderModifiers.getValue(rendererOptions, RendererOptions.PROPERTIES[38]);
                    }
                    boolean isInfix = false;
                    if (functionDescriptor.isInfix()) {
                        Collection overridden = functionDescriptor.getOverriddenDescriptors();
                        overridden.getClass();
                        boolean overridesInfix = false;
                        for (Object next : overridden) {
                            if (((FunDescriptor) next).isInfix()) {
                                overridesInfix = true;
                                break;
                            }
                        }
                        isInfix = !overridesInfix
                                || (Boolean) rendererOptions.alwaysRenderModifiers.getValue(rendererOptions, RendererOptions.PROPERTIES[38]);
                    }
                    renderer.renderModifier(sb, functionDescriptor.isTailrec(), "tailrec");
                    renderer.renderModifier(sb, functionDescriptor.isSuspend(), "suspend");
                    renderer.renderModifier(sb, functionDescriptor.isInline(), "inline");
                    renderer.renderModifier(sb, isInfix, "infix");
                    renderer.renderModifier(sb, isOperator, "operator");
                } else {
                    renderer.renderModifier(sb, functionDescriptor.isSuspend(), "suspend");
                }
                renderer.renderMemberKind(functionDescriptor, sb);
                if (renderer.isVerbose()) {
                    if (functionDescriptor.isHiddenToOvercomeSignatureClash()) {
                        sb.append("/*isHiddenToOvercomeSignatureClash*/ ");
                    }
                    if (functionDescriptor.isHiddenForResolutionEverywhereBesideSupercalls()) {
                        sb.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ");
                    }
                }
            }
            sb.append(renderer.renderKeyword("fun"));
            sb.append(" ");
            List typeParameters = functionDescriptor.getTypeParameters();
            typeParameters.getClass();
            renderer.renderTypeParameters(sb, typeParameters, true);
            ReceiverParam receiverParameter = functionDescriptor.getExtensionReceiverParameter();
            if (receiverParameter != null) {
                renderer.renderAnnotations(sb, receiverParameter, UseSiteTarget.RECEIVER);
                TypeInfo type = receiverParameter.getType();
                type.getClass();
                sb.append(renderer.renderForReceiver(type));
                sb.append(".");
            }
        }
        renderer.renderName(functionDescriptor, sb, true);
        List valueParameters = functionDescriptor.getValueParameters();
        valueParameters.getClass();
        renderer.renderValueParameters(sb, valueParameters, functionDescriptor.hasSynthesizedParameterNames());
        renderer.renderReceiverAfterName(functionDescriptor, sb);
        TypeInfo returnType = functionDescriptor.getReturnType();
        PropertyHandle[] properties = RendererOptions.PROPERTIES;
        if (!(Boolean) rendererOptions.withoutReturnType.getValue(rendererOptions, properties[10])) {
            // With unitReturnType off, a Unit return type is left out and a null type prints
            // nothing; with it on, ": " is always written and a null type shows as "[NULL]".
            if (!(Boolean) rendererOptions.unitReturnType.getValue(rendererOptions, properties[9]) && returnType != null) {
                SimpleName builtinsName = TypeChecks.BUILTINS_NAME;
                if (!TypeChecks.isConstructedFrom(returnType, BuiltinNames.UNIT)) {
                    sb.append(": ");
                    sb.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
                }
            } else {
                sb.append(": ");
                sb.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
            }
        }
        List typeParameters = functionDescriptor.getTypeParameters();
        typeParameters.getClass();
        renderer.renderWhereSuffix(sb, typeParameters);
    }

    /**
     * Renders a property accessor by policy ordinal: 0 writes its modifiers, str plus " for ",
     * then the property; 1 renders it as a full function; any other ordinal writes nothing.
     */
    public void renderAccessor(AccessorDescriptor accessorDescriptor, StringBuilder sb, String str) {
        RendererImpl renderer = (RendererImpl) this.state;
        RendererOptions rendererOptions = renderer.options;
        int ordinal = ((AccessorPolicy) rendererOptions.propertyAccessorRenderingPolicy.getValue(rendererOptions, RendererOptions.PROPERTIES[31])).ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                return;
            }
            renderFunction(accessorDescriptor, sb);
            return;
        }
        renderer.renderMemberModifiers(accessorDescriptor, sb);
        sb.append(str.concat(" for "));
        Accessor property = accessorDescriptor.getCorrespondingProperty();
        property.getClass();
        RendererImpl.renderPropertyOf(renderer, property, sb);
    }

    /**
     * Kind 5 returns a property reference chosen by mutability and by how many receivers are set:
     * 0, 1 or 2 of dispatch and extension. For example, a var with only an extension receiver gets
     * MutablePropertyRef1. Other kinds render the property into the StringBuilder in obj and
     * return the Unit instance.
     */
    public Object renderProperty(PropDescriptor propertyDescriptor, Object obj) {
        switch (this.kind) {
            case 5: {
                OwnerContainer container = (OwnerContainer) this.state;
                propertyDescriptor.getClass();
                int receiverCount = (propertyDescriptor.dispatchReceiver != null ? 1 : 0)
                        + (propertyDescriptor.extensionReceiver != null ? 1 : 0);
                if (propertyDescriptor.isVar) {
                    if (receiverCount == 0) {
                        return new MutablePropertyRef0(container, propertyDescriptor);
                    }
                    if (receiverCount == 1) {
                        return new MutablePropertyRef1(container, propertyDescriptor);
                    }
                    if (receiverCount == 2) {
                        return new MutablePropertyRef2(container, propertyDescriptor);
                    }
                } else {
                    if (receiverCount == 0) {
                        return new PropertyRef0(container, propertyDescriptor);
                    }
                    if (receiverCount == 1) {
                        return new PropertyRef1(container, propertyDescriptor);
                    }
                    if (receiverCount == 2) {
                        return new PropertyRef2(container, propertyDescriptor);
                    }
                }
                // Reached only when no reference class matched; the result after the report is
                // null.
                Failures.unsupported(propertyDescriptor, "Unsupported property: ");
                return null;
            }
            default: {
                StringBuilder sb = (StringBuilder) obj;
                propertyDescriptor.getClass();
                RendererImpl.renderPropertyOf((RendererImpl) this.state, propertyDescriptor, sb);
                return UnitValue.INSTANCE;
            }
        }
    }

    /**
     * Expands a key of at most 8 bytes into 32 subkey words, two per round, and stores them in
     * state for processBlock. When decrypting, round i is written to slots (15 - i) * 2 and the
     * next one, so round 0 lands in words 30 and 31 and processBlock can walk the array forward in
     * both directions. A parameter of the wrong type or a longer key ends in
     * IllegalArgumentException.
     */
    @Override
    public void init(boolean isEncryption, CipherParams parameters) {
        String s;
        if (!(parameters instanceof ImmutableByteArray keyParameter)) {
            s = "invalid parameter passed to DES init - " + parameters.getClass().getName();
        } else {
            byte[] keyMaterial = keyParameter.bytes;

            if (keyMaterial.length > 8) {
                s = "DES key too long - should be 8 bytes";
            } else {
                int[] newKey = new int[32];
                boolean[] C = new boolean[56];

                boolean[] D = new boolean[56];

                // Selects 56 key bits into C; note that D is also sized 56 and is rebuilt from C
                // each round.
                for (int i = 0; i < 56; i++) {
                    int l = PC1_TABLE[i];

                    C[i] = ((keyMaterial[l >>> 3]
                            & BIT_MASKS[l & 0x07]) != 0);
                }

                for (int i = 0; i < 16; i++) {
                    int l, m, n;

                    if (isEncryption) {
                        m = i << 1;
                        n = m + 1;
                    } else {
                        m = (15 - i) << 1;

                        n = m + 1;
                    }

                    // Both words of the pair are cleared before bits are ORed in, since a slot
                    // could otherwise carry bits from another round.
                    newKey[m] = newKey[n] = 0;

                    // Rotates the first 28 bits left by the round's distance, wrapping inside that
                    // half: with distance 2, position 27 reads C[29 - 28] = C[1].
                    for (l = 0; l < 28; l++) {
                        if (l + KEY_SHIFTS[i] < 28) {
                            D[l] = C[l + KEY_SHIFTS[i]];
                        } else {
                            D[l] = C[(l + KEY_SHIFTS[i]) - 28];
                        }
                    }

                    // Rotates the second half the same way but wraps back by 28 to stay within
                    // positions 28 to 55: with distance 2, position 55 reads C[57 - 28] = C[29].
                    for (l = 28; l < 56; l++) {
                        if (l + KEY_SHIFTS[i] < 56) {
                            D[l] = C[l + KEY_SHIFTS[i]];
                        } else {
                            D[l] = C[(l + KEY_SHIFTS[i]) - 28];
                        }
                    }

                    // Position l in each 24-bit word gets bit 23 - l, so the selected bits fill
                    // each word from the top down.
                    for (l = 0; l < 24; l++) {
                        if (D[PC2_TABLE[l]]) {
                            newKey[m] |= SHIFT_MASKS_28[l];
                        }

                        if (D[PC2_TABLE[l + 24]]) {
                            newKey[n] |= SHIFT_MASKS_28[l];
                        }
                    }
                }

                //
                // store the processed key
                //
                for (int i = 0; i != 32; i += 2) {
                    // Regroups each pair into 6-bit fields at bits 24-29, 16-21, 8-13 and 0-5, so
                    // processBlock can cut each field with a shift and 0x3f. The first word takes
                    // i1 bits 18-23 and 6-11 and i2 bits 18-23 and 6-11; the second takes i1 bits
                    // 12-17 and 0-5 and i2 bits 12-17 and 0-5.
                    int i1, i2;

                    i1 = newKey[i];
                    i2 = newKey[i + 1];

                    newKey[i] = ((i1 & 0x00fc0000) << 6)
                            | ((i1 & 0x00000fc0) << 10)
                            | ((i2 & 0x00fc0000) >>> 10)
                            | ((i2 & 0x00000fc0) >>> 6);

                    newKey[i + 1] = ((i1 & 0x0003f000) << 12)
                            | ((i1 & 0x0000003f) << 16)
                            | ((i2 & 0x0003f000) >>> 4)
                            | (i2 & 0x0000003f);
                }

                // Replaces any earlier schedule, so init can be called again to change the key or
                // direction.
                this.state = newKey;
                return;
            }
        }
        ExceptionThrowers.illegalArgument(s);
    }

    @Override
    public FunDescriptor build() {
        // Returns state as the built descriptor; it needs state to hold a DescriptorBuilder.
        return (DescriptorBuilder) this.state;
    }

    @Override
    public Renderer withParameters(List list) {
        return this;
    }

    /**
     * Maps each direct supertype of the class passed in obj through the mapper in state, using the
     * original of its declaration. Supertypes whose declaration is missing or not a class, and
     * classes the mapper returns null for, are skipped, so the list keeps supertype order with
     * gaps dropped.
     */
    @Override
    public Iterable collectProperties(Object obj) {
        DeclarationMapper declarationMapper = (DeclarationMapper) this.state;
        Iterable supertypes = ((AbstractDescriptor) obj).getTypeConstructor().getSupertypes();
        supertypes.getClass();
        ArrayList destinationArrayList = new ArrayList<>();
        for (TypeInfo next : (Iterable<TypeInfo>) supertypes) {
            ContextProvider declaration = next.getConstructor().getDeclarationDescriptor();
            MappedDescriptor mapped = null;
            ContextProvider original;
            if (declaration != null) {
                original = declaration.getOriginal();
            } else {
                original = null;
            }
            AbstractDescriptor classDescriptor;
            if (original instanceof AbstractDescriptor) {
                classDescriptor = (AbstractDescriptor) original;
            } else {
                classDescriptor = null;
            }
            if (classDescriptor != null) {
                mapped = declarationMapper.map(classDescriptor);
            }
            if (mapped != null) {
                destinationArrayList.add(mapped);
            }
        }
        return destinationArrayList;
    }

    @Override
    public int dailyLimit() {
        // Reads the limit from the current rules of the settings store in state on every call.
        return ((SettingsHolder) this.state).store.rules().dailyLimit;
    }

    /**
     * Resolves an include path against the base entry held by the request sender in state. A
     * missing file is returned as a MissingInclude that carries the path, message and context
     * rather than as null, so callers always get an entry.
     */
    @Override
    public FileEntry resolveInclude(String str, IncludeContext includeContext) {
        FileEntry obtainVfs = (FileEntry) ((RequestSender) this.state).baseEntry;
        // The message is built only when debug output is on.
        if (IncludeLog.isDebugEnabled()) {
            IncludeLog.debug("Looking for '" + str + "' relative to " + obtainVfs);
        }
        FileEntry found = obtainVfs.resolve(str);
        if (found == null) {
            String message = StringFormats.wrap("include was not found: '", str, "'");
            FileEntryCompanion companion = FileEntry.COMPANION;
            return new MissingInclude(str, message, includeContext);
        }
        return found;
    }

    @Override
    public Renderer withModality(int i) {
        // Zero ends in NullPointerException through throw null; any other value leaves this
        // renderer unchanged.
        if (i != 0) {
            return this;
        }
        throw null;
    }

    @Override
    public Renderer withReceiver(ReceiverParam receiver) {
        return this;
    }

    @Override
    public Renderer withSignatureChange() {
        return this;
    }

    @Override
    public Renderer withPreservedSource() {
        return this;
    }

    @Override
    public Renderer withDroppedOriginal() {
        return this;
    }

    /**
     * Reads a security descriptor header at offset, then its access list if the list offset is
     * positive, storing the decoded entries in state (or null when there is none). Returns the
     * bytes consumed from offset: the list offset plus 8 plus the length of every entry, or 0 when
     * the list offset is 0.
     */
    @Override
    public int parseSecurityDescriptor(byte[] buffer, int offset, int length) throws InvalidSecurityDescriptorException {
        // The header fields read at offsets 2 and 12 are discarded; ownerOffset, groupOffset and
        // daclOffset are all counted from offset, not from the start of buffer.
        TypeUtils2.readInt2(offset + 2, buffer);
        int ownerOffset = TypeUtils2.readInt4(offset + 4, buffer);
        int groupOffset = TypeUtils2.readInt4(offset + 8, buffer);
        TypeUtils2.readInt4(offset + 12, buffer);
        int daclOffset = TypeUtils2.readInt4(offset + 16, buffer);
        // owner and group SIDs are parsed but not kept
        if (ownerOffset > 0) {
            new ByteSlice(buffer, ownerOffset + offset);
        }
        if (groupOffset > 0) {
            new ByteSlice(buffer, groupOffset + offset);
        }
        int next = offset + daclOffset;
        if (daclOffset > 0) {
            TypeUtils2.readInt2(next + 2, buffer);
            int count = TypeUtils2.readInt4(next + 4, buffer);
            next += 8;
            // Rejects more than 4096 entries before allocating the array.
            if (count > 4096) {
                throw new InvalidSecurityDescriptorException("Invalid SecurityDescriptor");
            }
            this.state = new AccessEntry[count];
            for (int i = 0; i < count; i++) {
                // Each decode returns how many bytes it used, which moves next forward, and the
                // bytes left are passed on as length - next.
                next += (((AccessEntry[]) this.state)[i] = new AccessEntry()).decode(buffer, next, length - next);
            }
        } else {
            this.state = null;
        }
        return next - offset;
    }

    @Override
    public Renderer withAnnotations(AnnotationSet annotations) {
        annotations.getClass();
        return this;
    }

    @Override
    public ClassData findClass(ClassLookupId classId) {
        classId.getClass();
        // Gathers every fragment of the class's package and returns the first class data found in
        // a deserialized fragment; other fragment types are skipped, and null means no fragment
        // had it.
        FragmentCollector collector = (FragmentCollector) this.state;
        QualifiedName packageName = classId.getPackageName();
        packageName.getClass();
        ArrayList fragments = new ArrayList<>();
        collector.collect(packageName, fragments);
        for (FragmentEntry entry : (ArrayList<FragmentEntry>) fragments) {
            if (entry instanceof DeserializedFragment) {
                ClassData data = ((DeserializedFragment) entry).classSource.findClass(classId);
                if (data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    @Override
    public int getBlockSize() {
        // Eight bytes, the same block size that processBlock checks for and writes.
        return 8;
    }

    /**
     * Encrypts or decrypts one 8-byte block from in at inOff into out at outOff, in the direction
     * chosen by init, and returns 8. Throws when state holds no key schedule or when either buffer
     * has fewer than 8 bytes from its offset: for example, a 12-byte input at offset 5 needs 13
     * bytes and is rejected.
     */
    @Override
    public int processBlock(byte[] in, int inOff, int outOff, byte[] out) {
        int[] workingKey = (int[]) this.state;
        if (workingKey != null) {
            if (inOff + 8 > in.length) {
                throw new InputTooShortException("input buffer too short");
            }
            if (outOff + 8 > out.length) {
                throw new OutputTooShortException("output buffer too short");
            }
            // The block is read as two big-endian 32-bit halves.
            int left = BigEndian.readInt(inOff, in);
            int right = BigEndian.readInt(inOff + 4, in);
            // initial permutation
            int work = (left >>> 4 ^ right) & 0x0f0f0f0f;
            right ^= work;
            left ^= work << 4;
            work = (left >>> 16 ^ right) & 0xffff;
            right ^= work;
            left ^= work << 16;
            work = (right >>> 2 ^ left) & 0x33333333;
            left ^= work;
            right ^= work << 2;
            work = (right >>> 8 ^ left) & 0x00ff00ff;
            left ^= work;
            right ^= work << 8;
            // Rotating both halves left by 1 lines up the bits so each round can read 6-bit groups
            // after a rotation by 4.
            right = right >>> 31 | right << 1;
            work = (left ^ right) & 0xaaaaaaaa;
            left ^= work;
            right ^= work;
            left = left >>> 31 | left << 1;
            // Each pass runs two half-rounds, one updating left and one updating right, and uses
            // four key words, so 8 passes cover all 32 words.
            for (int round = 0; round < 8; round++) {
                int base = round * 4;
                work = (right << 28 | right >>> 4) ^ workingKey[base];
                int value = SP_FLAGS_G[work & 0x3f] | SP_FLAGS_E[work >>> 8 & 0x3f]
                        | SP_FLAGS_C[work >>> 16 & 0x3f] | SP_FLAGS_A[work >>> 24 & 0x3f];
                work = workingKey[base + 1] ^ right;
                value |= SP_FLAGS_H[work & 0x3f] | SP_FLAGS_F[work >>> 8 & 0x3f]
                        | SP_FLAGS_D[work >>> 16 & 0x3f] | SP_FLAGS_B[work >>> 24 & 0x3f];
                left ^= value;
                work = (left << 28 | left >>> 4) ^ workingKey[base + 2];
                value = SP_FLAGS_G[work & 0x3f] | SP_FLAGS_E[work >>> 8 & 0x3f]
                        | SP_FLAGS_C[work >>> 16 & 0x3f] | SP_FLAGS_A[work >>> 24 & 0x3f];
                work = workingKey[base + 3] ^ left;
                value |= SP_FLAGS_H[work & 0x3f] | SP_FLAGS_F[work >>> 8 & 0x3f]
                        | SP_FLAGS_D[work >>> 16 & 0x3f] | SP_FLAGS_B[work >>> 24 & 0x3f];
                right ^= value;
            }
            // final permutation
            right = right << 31 | right >>> 1;
            work = (left ^ right) & 0xaaaaaaaa;
            left ^= work;
            right ^= work;
            left = left << 31 | left >>> 1;
            work = (left >>> 8 ^ right) & 0x00ff00ff;
            right ^= work;
            left ^= work << 8;
            work = (left >>> 2 ^ right) & 0x33333333;
            right ^= work;
            left ^= work << 2;
            work = (right >>> 16 ^ left) & 0xffff;
            left ^= work;
            right ^= work << 16;
            work = (right >>> 4 ^ left) & 0x0f0f0f0f;
            // The right half is written first, which applies the usual final swap of the two
            // halves.
            BigEndian.writeInt(out, right ^ work << 4, outOff);
            BigEndian.writeInt(out, left ^ work, outOff + 4);
            return 8;
        }
        ExceptionThrowers.illegalState("DES engine not initialised");
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public int sentToday() {
        // Counts are taken from the settings store in state on each call.
        return ForwardConfig.countSentToday(((SettingsHolder) this.state).store);
    }

    @Override
    public void lock() {
        ((ReentrantLock) this.state).lock();
    }

    @Override
    public Renderer withVisibility(AccessVisibility visibility) {
        visibility.getClass();
        return this;
    }

    @Override
    public NotifyLevel minLevel() {
        // Reads the minimum level from the current rules each time, like dailyLimit.
        return ((SettingsHolder) this.state).store.rules().minLevel;
    }

    @Override
    public Renderer withHiddenForClash() {
        return this;
    }

    @Override
    public Renderer withHiddenForSupercalls() {
        return this;
    }

    @Override
    public Renderer withReturnType(TypeInfo type) {
        type.getClass();
        return this;
    }

    @Override
    public Renderer withJustForSubstitution() {
        return this;
    }

    /**
     * Kind 21 prints the package fragment and the names of its binary classes; kind 27 prints the
     * entries stored by parseSecurityDescriptor, one per line, or NULL when there is no list.
     * Other kinds fall back to Object.toString.
     */
    @Override
    public String toString() {
        String str;
        switch (this.kind) {
            case 21:
                PackageFragment fragment = (PackageFragment) this.state;
                return fragment + ": " + ((Map) StorageValues.getValue(fragment.binaryClasses, PackageFragment.PROPERTIES[0])).keySet();
            case 27:
                // An empty entry array still prints just the heading.
                if (((AccessEntry[]) this.state) != null) {
                    str = "SecurityDescriptor:\n";
                    for (int i = 0; i < ((AccessEntry[]) this.state).length; i++) {
                        StringBuilder builder = TextHelpers.newBuilder(str);
                        builder.append(((AccessEntry[]) this.state)[i].toString());
                        builder.append("\n");
                        str = builder.toString();
                    }
                    return str;
                }
                return "SecurityDescriptor:\nNULL";
            default:
                return super.toString();
        }
    }

    @Override
    public Renderer withOwner(DeclarationNode owner) {
        owner.getClass();
        return this;
    }

    @Override
    public void unlock() {
        ((ReentrantLock) this.state).unlock();
    }

    @Override
    public Renderer withKind(int i) {
        // Zero ends in NullPointerException through throw null, the same rule as withModality.
        if (i != 0) {
            return this;
        }
        throw null;
    }

    @Override
    public Renderer withName(SimpleName name) {
        name.getClass();
        return this;
    }

    @Override
    public Renderer withDefaultOriginal() {
        return this;
    }

    /**
     * Kind 2 instance holding the given freezer; null is rejected right away by getClass.
     */
    public DesCodec(Freezer freezer) {
        this.kind = 2;
        freezer.getClass();
        this.state = freezer;
    }

    /**
     * Kind 12 instance holding the given lazy reference; null is rejected right away.
     */
    public DesCodec(LazyRef lazy) {
        this.kind = 12;
        lazy.getClass();
        this.state = lazy;
    }

    /**
     * Leaves state null, so every method that casts state fails until something assigns it; init
     * can still be called, since it only writes state.
     */
    public DesCodec(char c, int i) {
        this.kind = i;
    }

    /**
     * Kind 23 instance whose state is a shared mutable flow over size zero counters, as
     * incrementIndices expects.
     */
    public DesCodec(int size) {
        this.kind = 23;
        this.state = ContinuationIntercepts.mutableState(new int[size]);
    }

    /**
     * General form where the caller supplies both kind and the state object, and must pair them so
     * that the methods used find the type they cast to.
     */
    public DesCodec(Object obj, int i) {
        this.kind = i;
        this.state = obj;
    }

    /**
     * Creates an empty container chosen by type: 6 a HashSet, 7 the HashMap shouldNotify uses, 25
     * the Stack appendRope uses, 26 a LinkedHashSet, and any other value the TaskQueue
     * closeAllConnections uses. The marker only separates this constructor from the (int) one.
     */
    public DesCodec(int type, byte marker) {
        this.kind = type;
        switch (type) {
            case 6:
                this.state = new HashSet();
                break;
            case 7:
                this.state = new HashMap();
                return;
            case 25:
                this.state = new Stack();
                return;
            case 26:
                this.state = new LinkedHashSet();
                return;
            default:
                TimeUnit.MINUTES.getClass();
                this.state = new TaskQueue(TaskScheduler.DEFAULT);
                return;
        }
    }

    /**
     * Kind 18 instance whose state decodes the given stream with the default charset.
     */
    public DesCodec(CoroutineInputStream coroutineInputStream) {
        this.kind = 18;
        this.state = new StreamDecoder(coroutineInputStream, TextCharsets.DEFAULT);
    }

    /**
     * Kind 16 instance whose state writes the given configuration through the manager.
     */
    public DesCodec(Aria2Manager aria2Manager, ApConfig config) {
        this.kind = 16;
        this.state = new ConfigWriter(aria2Manager, config);
    }
}
