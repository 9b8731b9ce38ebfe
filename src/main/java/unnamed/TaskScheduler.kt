package unnamed

/** The service behind the /api/tasks and /api/rules routes; the group's handlers take it. */
class TaskScheduler
