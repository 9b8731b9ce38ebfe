package unnamed

/** The service behind the /api/storage routes; the group's handlers take it. */
class StorageService
