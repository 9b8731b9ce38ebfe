package unnamed

/** The service behind the /api/components routes; the group's handlers take it. */
class ComponentService
