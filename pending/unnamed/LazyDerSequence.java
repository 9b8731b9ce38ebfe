/*
 * Holds a DER sequence as its raw content bytes and decodes them into the inherited elements array
 * only when something needs the elements. Until then, encode, encodedLength and getObjects work
 * straight from the bytes. Hashing, iteration, size, element access and the conversions first call
 * parseElements, which fills elements and clears encoded. Every overriding method is synchronized
 * on the instance, so these callers make the one-way switch from encoded to parsed while holding
 * the lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

public final class LazyDerSequence extends Asn1Sequence {
    /**
     * Non-null means the content is not yet parsed; it is set to null once elements holds the
     * decoded items.
     */
    public byte[] encoded;

    @Override
    public final synchronized int hashCode() {
        parseElements();
        return super.hashCode();
    }

    @Override
    public final synchronized Iterator iterator() {
        parseElements();
        return super.iterator();
    }

    @Override
    public final synchronized void encode(Asn1OutputStream aSN1OutputStream, boolean bl) {
        byte[] arrby = this.encoded;
        if (arrby != null) {
            // 48 is 0x30, the constructed SEQUENCE identifier; it is written with the raw content,
            // so no parsing is needed.
            aSN1OutputStream.writeTaggedPrimitive(48, arrby, bl);
        } else {
            super.toASN1Primitive().encode(aSN1OutputStream, bl);
        }
    }

    @Override
    public final synchronized int encodedLength() {
        byte[] arrby = this.encoded;
        if (arrby != null) {
            // Counts one identifier byte, the length field for the content, and the content
            // itself.
            return VarintUtil.varintSize(arrby.length) + 1 + this.encoded.length;
        }
        return super.toASN1Primitive().encodedLength();
    }

    @Override
    public final synchronized Asn1Object toDERObject() {
        parseElements();
        return super.toDERObject();
    }

    @Override
    public final synchronized int size() {
        parseElements();
        return this.elements.length;
    }

    @Override
    public final synchronized Asn1Object toASN1Primitive() {
        parseElements();
        return super.toASN1Primitive();
    }

    @Override
    public final synchronized TaggedObject getObjectAt(int n) {
        this.parseElements();
        return this.elements[n];
    }

    @Override
    public final synchronized Enumeration getObjects() {
        byte[] arrby = this.encoded;
        if (arrby != null) {
            // Enumerates straight from the bytes and leaves encoded in place, so this call does
            // not trigger parsing.
            return new EncodedElementEnumeration(arrby);
        }
        return new SequenceEnumeration(this, 0);
    }

    @Override
    public final synchronized TaggedObject[] toArray() {
        parseElements();
        // Returns the stored array itself rather than a copy.
        return this.elements;
    }

    // Decodes the stored encoding into elements on first access.
    public final void parseElements() {
        byte[] arrby = this.encoded;
        if (arrby != null) {
            // Starts with room for 10 items and grows to the larger of the current length and next
            // + next/2. For example, the 11th item gives next 11 and a new length of 16.
            TaggedObject[] items = new TaggedObject[10];
            EncodedElementEnumeration en = new EncodedElementEnumeration(arrby);
            int n = 0;
            while (en.hasMoreElements()) {
                Asn1Object object = (Asn1Object) en.nextElement();
                int length = items.length;
                int next = n + 1;
                if (next > length) {
                    TaggedObject[] grown = new TaggedObject[Math.max(items.length, (next >> 1) + next)];
                    System.arraycopy(items, 0, grown, 0, n);
                    items = grown;
                }
                items[n] = object;
                n = next;
            }
            // No items gives the shared empty array; otherwise the array is cut to exactly n
            // items, so size can read elements.length.
            if (n == 0) {
                items = EncodableVector.EMPTY_ELEMENTS;
            } else if (items.length != n) {
                TaggedObject[] trimmed = new TaggedObject[n];
                System.arraycopy(items, 0, trimmed, 0, n);
                items = trimmed;
            }
            this.elements = items;
            this.encoded = null;
        }
    }
}
