package unnamed

/** The service behind the /api/cpu-probe routes; the group's handlers take it. */
class CpuProbe
