package unnamed

/** The service behind the permission routes under /api/system: PermissionRoutes audits and fixes the app's permissions. */
typealias PermissionService = PermissionRoutes
