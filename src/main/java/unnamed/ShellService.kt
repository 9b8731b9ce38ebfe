package unnamed

/** The service behind the /api/shell routes; the group's handlers take it. */
class ShellService
