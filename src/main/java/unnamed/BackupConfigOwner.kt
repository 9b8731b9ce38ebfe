package unnamed

/** The service behind the /api/backup routes; the group's handlers take it. */
class BackupConfigOwner
