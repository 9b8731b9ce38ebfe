package unnamed

import kotlinx.serialization.json.JsonObject

/** The device's answer to a read; [data] is null when it gave none. */
class ApiResponse(val data: JsonObject?)
