package unnamed

/** The service behind the /api/files routes; the group's handlers take it. */
class FileService
