/*
 * Provides Ktor request and response helpers: reading a JSON object body, turning
 * ApplicationFailure results into JSON error responses with matching HTTP statuses, and pulling
 * string fields out of parsed bodies. The ApplicationCall extensions only forward to
 * RequestHelpers, so behaviour lives in one place. Read and parse problems all surface as
 * BadRequestException, while the failure mappers return true once they have sent a response.
 */
package unnamed

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlin.reflect.typeOf

object RequestHelpers {
    /**
     * Lenient parsing accepts relaxed JSON such as unquoted keys and strings, and fields the
     * caller does not read are ignored.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /** Reads the request body as a JSON object; a blank body yields an empty object. */
    suspend fun receiveJsonObject(call: ApplicationCall): JsonObject {
        // Every exception in this block is rewrapped, including the BadRequestException for a bad
        // Content-Type, so clients always get the "Failed to read request body" message.
        val text = try {
            val charset = try {
                // When no charset is declared, the body is decoded as UTF-8.
                call.request.contentCharset() ?: Charsets.UTF_8
            } catch (e: BadContentTypeFormatException) {
                throw BadRequestException("Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}", e)
            }
            val body = call.receiveNullable<ByteReadChannel>()
                ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
            body.readRemaining().readText(charset)
        } catch (e: Exception) {
            throw BadRequestException("Failed to read request body: ${e.message}")
        }
        // A whitespace-only body also counts as blank.
        if (text.isBlank()) return JsonObject(emptyMap())
        return try {
            // A top-level array or primitive parses without error but fails at jsonObject, and
            // that failure becomes a BadRequestException.
            json.parseToJsonElement(text).jsonObject
        } catch (e: Exception) {
            throw BadRequestException("Request body is not a valid JSON object: ${e.message}")
        }
    }

    suspend fun respondWithError(call: ApplicationCall, status: HttpStatusCode, errorCode: String, message: String, details: Map<String, Any?> = emptyMap()) {
        val responseBody = ResponseFactory.create(errorCode, message, details)
        call.respond(status, responseBody)
    }

    /**
     * Maps only Rejection to a 400 OUT_OF_RANGE response, and a true return tells the caller a
     * response was already sent.
     */
    suspend fun handleOutOfRange(call: ApplicationCall, failure: ApplicationFailure): Boolean {
        return when (failure) {
            is Rejection -> {
                respondWithError(call, HttpStatusCode.BadRequest, "OUT_OF_RANGE", failure.reason, emptyMap())
                true
            }
            else -> false
        }
    }

    /**
     * Sends Rejection as 400 and UnavailableFailure as 503 with the failure's reason, and
     * BadGatewayFailure as 502 with errorMsg instead. Success and any other type send nothing and
     * return false.
     */
    suspend fun respondToFailure(call: ApplicationCall, failure: ApplicationFailure, errorMsg: String, details: Map<String, Any?>): Boolean {
        return when (failure) {
            is Success -> false
            is Rejection -> {
                respondWithError(call, HttpStatusCode.BadRequest, "OUT_OF_RANGE", failure.reason, details)
                true
            }
            is UnavailableFailure -> {
                respondWithError(call, HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", failure.reason, details)
                true
            }
            is BadGatewayFailure -> {
                respondWithError(call, HttpStatusCode.BadGateway, "OPERATION_FAILED", errorMsg, details)
                true
            }
            else -> false
        }
    }

    /**
     * A missing key or JSON null gives null, while a number, boolean, object or array raises
     * BadRequestException naming the key.
     */
    fun getStringField(obj: JsonObject, key: String): String? {
        val element = obj[key]
        return when {
            element == null || element is JsonNull -> null
            element is JsonPrimitive && element.isString -> element.content
            else -> throw BadRequestException("字段 $key 必须是字符串")
        }
    }

}

suspend fun ApplicationCall.receiveJsonObject(): JsonObject = RequestHelpers.receiveJsonObject(this)

suspend fun ApplicationCall.respondWithError(status: HttpStatusCode, errorCode: String, message: String, details: Map<String, Any?> = emptyMap()) =
    RequestHelpers.respondWithError(this, status, errorCode, message, details)

suspend fun ApplicationCall.handleOutOfRange(failure: ApplicationFailure): Boolean = RequestHelpers.handleOutOfRange(this, failure)

/**
 * Returns the first value of a repeated parameter, or null when the parameter is absent.
 */
fun ApplicationCall.queryParam(name: String): String? = request.queryParameters[name]

/**
 * Converts the map with ResponseFactory and responds with Ktor's default status.
 */
suspend fun respondJson(call: ApplicationCall, body: Map<String, Any?>) {
    call.respond(ResponseFactory.toJsonElement(body))
}

/** The element as a primitive, or null when it is an object or an array. */
val JsonElement.jsonPrimitiveOrNull: JsonPrimitive? get() = this as? JsonPrimitive
