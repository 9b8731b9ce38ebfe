package unnamed;

/**
 * Adds no members to BaseHandler, so an implementer needs only BaseHandler's methods.
 */
public interface ExtendedHandler extends BaseHandler {}
