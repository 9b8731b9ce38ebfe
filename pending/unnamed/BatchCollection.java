package unnamed;

import java.util.List;

/**
 * A collection that exposes its items and reports whether it is ready.
 */
public interface BatchCollection extends ContextProvider, Visible, MemberItem, Substitutable {
   List getItems();

   boolean isReady();
}
