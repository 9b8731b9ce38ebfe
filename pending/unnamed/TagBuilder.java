/*
 * Collects tag entries as pairs of a tag name and an optional Key that maps each element's
 * position to the element. appendElement adds entries to the elements list, while setRoot and
 * replaceElement overwrite the single root pair, which starts as V with no key.
 */
package unnamed;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.Pair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class TagBuilder {
    public final ArrayList elements;
    public Pair root;

    public TagBuilder(MirrorModule module, String str) {
        this.elements = new ArrayList();
        this.root = new Pair("V", null);
    }

    /**
     * Maps each element's index to the element in argument order, so index 0 holds the first
     * element; with no elements the key is null rather than an empty map.
     */
    public final void appendElement(String tag, Element... elements) {
        Key key;
        // tag.getClass() throws NullPointerException for a null tag before any work is done.
        tag.getClass();
        if (elements.length != 0) {
            IndexedSequence indexed = new IndexedSequence(new DispatchCallable(elements, 0), 1);
            // The capacity follows Kotlin's mapCapacity with a floor of 16; if the sequence is not
            // a Collection its size defaults to 10, mapCapacity(10) is 14, and the floor raises
            // that to 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexed, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            Iterator it = indexed.iterator();
            while (true) {
                // Each step checks hasNext on the iterator wrapped inside SequenceIterator, so
                // indexed must hand out a SequenceIterator or the cast fails.
                SequenceIterator sequenceIterator = (SequenceIterator) it;
                if (!sequenceIterator.iterator.hasNext()) {
                    break;
                }
                IndexedValue entry = (IndexedValue) sequenceIterator.next();
                linkedHashMap.put(entry.getIndex(), (Element) entry.getValue());
            }
            key = new Key(linkedHashMap);
        } else {
            key = null;
        }
        this.elements.add(new Pair(tag, key));
    }

    /**
     * Replaces the root with the TagRoot's name and drops any key set before.
     */
    public final void setRoot(TagRoot root) {
        root.getClass();
        this.root = new Pair(root.name, null);
    }

    /**
     * Unlike appendElement, an empty elements array still yields a Key around an empty map, and
     * the result replaces root instead of being added to elements.
     */
    public final void replaceElement(String tag, Element... elements) {
        tag.getClass();
        IndexedSequence indexed = new IndexedSequence(new DispatchCallable(elements, 0), 1);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexed, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator it = indexed.iterator();
        while (true) {
            SequenceIterator sequenceIterator = (SequenceIterator) it;
            if (!sequenceIterator.iterator.hasNext()) {
                this.root = new Pair(tag, new Key(linkedHashMap));
                return;
            } else {
                IndexedValue entry = (IndexedValue) sequenceIterator.next();
                linkedHashMap.put(entry.getIndex(), (Element) entry.getValue());
            }
        }
    }
}
