package unnamed;

import java.util.Collection;

/**
 * Joins CallableItem and ItemSource, adding derive, duplicate, bulk append and count.
 */
public interface BatchCollector extends CallableItem, ItemSource {
    BatchCollector derive(AbstractDescriptor aInfo, int dInfo, ModifierKind aModifier);

    BatchCollector duplicate();

    @Override
    Collection relatedItems();

    void appendAll(Collection elements);

    int count();
}
