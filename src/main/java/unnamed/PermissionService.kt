package unnamed

import android.content.Context

/** The service behind the permission routes under /api/system. */
class PermissionService(private val context: Context)
