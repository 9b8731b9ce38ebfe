/*
 * Builds a message that merges extension fields from another message into its own field set. The
 * first merge replaces the starting set, initially the EMPTY instance, with a clone and sets the
 * flag, so that set is never written to. Later merges write into that clone directly.
 */
package unnamed;

import java.util.Map;

public abstract class CopyOnWriteMap extends MessageBuilder implements ConnectionSource {
   public boolean shared;
   public ExtensionFields _mapping = ExtensionFields.EMPTY;

   public final void mergeFrom(ExtendableMessage source) {
      // Copy the shared field set before the first write
      if (!this.shared) {
         this._mapping = (ExtensionFields)this._mapping.clone();
         this.shared = true;
      }

      ExtensionFields target = this._mapping;
      ExtensionFields incoming = source.mapping;
      SortedArrayMap entries = incoming.map;
      // Array-backed entries are merged first, then the overflow entries, and both go through
      // mergeEntry.
      for (int index = 0; index < entries.arrayEntries.size(); index++) {
         target.mergeEntry((Map.Entry)entries.arrayEntries.get(index));
      }

      for (Map.Entry entry : (Iterable<Map.Entry>)entries.overflowEntries()) {
         target.mergeEntry(entry);
      }
   }
}
