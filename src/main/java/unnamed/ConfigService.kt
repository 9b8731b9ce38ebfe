package unnamed

/** The service behind the /api/config routes; the group's handlers take it. */
class ConfigService
