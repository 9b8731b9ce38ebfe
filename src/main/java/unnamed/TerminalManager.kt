package unnamed

/** The service behind the /api/terminal routes; the group's handlers take it. */
class TerminalManager
