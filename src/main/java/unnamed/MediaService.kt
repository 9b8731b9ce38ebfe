package unnamed

/** The service behind the /api/media routes; the group's handlers take it. */
class MediaService
