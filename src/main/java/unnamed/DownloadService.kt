package unnamed

/** The service behind the /api/downloads routes; the group's handlers take it. */
class DownloadService
