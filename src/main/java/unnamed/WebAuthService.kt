package unnamed

/** The service behind the /api/web routes; the group's handlers take it. */
class WebAuthService
