/*
 * Applies a JSON request to the stored poetry settings: the body is merged over the config read
 * from shared preferences, the result is saved back as a JSON string and echoed in the response.
 */
package unnamed

import androidx.core.content.edit
import com.garmevel.api.routes.PoetryConfigSerializer
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json

class PoetryConfigHandler(private val owner: PoetryService) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val settings = owner
        val call = context.call

        val request = RequestHelpers.receiveJsonObject(call)
        // Any exception from reading or merging becomes a 400 carrying its message, and the return
        // skips the save so the stored config stays as it was.
        val config = try {
            mergePoetryConfig(readPoetryConfig(settings), request)
        } catch (error: Exception) {
            RequestHelpers.respondWithError(
                call,
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "诗词配置字段类型不合法：${error.message}",
                emptyMap()
            )
            return
        }

        val json = Json.encodeToString(PoetryConfigSerializer, config)
        settings.sharedPrefs.edit { putString("poetry_config", json) }

        val responseMap = mapOf("success" to true, "config" to config)
        val responseJson = ResponseFactory.toJsonElement(responseMap)
        call.respond(responseJson)
    }
}
