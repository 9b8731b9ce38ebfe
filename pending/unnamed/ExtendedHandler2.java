/*
 * Marker subtype of BaseHandler that declares no further members.
 */
package unnamed;

public interface ExtendedHandler2 extends BaseHandler {
}
