/*
 * EventObject that also carries a request detail and returns its source already cast to
 * EventSource.
 */
package unnamed;

import java.util.EventObject;

public class TypedSourceEvent extends EventObject {
    /**
     * transient, so the detail is dropped if the event is serialized.
     */
    public final transient RequestContext detail;

    public TypedSourceEvent(EventSource source, RequestDetail detail) {
        super(source);
        this.detail = detail;
    }

    public final EventSource getTypedSource() {
        return (EventSource) super.getSource();
    }
}
