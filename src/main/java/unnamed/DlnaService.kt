package unnamed

/** The service behind the /api/dlna routes; the group's handlers take it. */
class DlnaService
