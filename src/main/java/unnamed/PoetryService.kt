package unnamed

/** The service behind the /api/poetry routes; the group's handlers take it. */
class PoetryService
