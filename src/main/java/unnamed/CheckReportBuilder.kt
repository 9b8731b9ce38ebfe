/*
 * Turns each permission item into a JSON-ready map by calling the checker's applyFix on it, one
 * item at a time in list order, and collects the maps.
 */
package unnamed

import kotlin.collections.ArrayList

class CheckReportBuilder(
    private val items: ArrayList<PermissionRoutes.PermissionItem>,
    private val defaultChecker: PermissionRoutes
) {
    suspend fun build(): List<Map<String, Any>> {
        val list = ArrayList<Map<String, Any>>(items.size)
        for (item in items) {
            // applyFix yields a pair: the first value becomes "ok" and the second becomes
            // "detail". An empty item list gives an empty report.
            val pair = defaultChecker.applyFix(item)
            val result = pair.first
            val msg = pair.second
            list += mapOf(
                "name" to item.name,
                "short" to item.short,
                "kind" to item.kind,
                "ok" to result,
                "detail" to msg
            )
        }
        return list
    }
}
