package unnamed;

/**
 * An item that also reports a count through getCount.
 */
public interface CountedItem extends Item {
   int getCount();
}
