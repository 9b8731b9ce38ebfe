package unnamed

import kotlinx.serialization.json.JsonElement

/**
 * Reads one JSON element, choosing how by the lexer's next token code.
 */
internal class JsonValueReader(private val reader: ElementReader) {
    suspend operator fun invoke(filter: ElementSource): JsonElement {
        val lexer = reader.lexer
        // Codes 1 and 0 both read a primitive, differing only in the flag. 6 reads an object
        // through filter, 8 reads an array, and anything else fails.
        return when (lexer.peekToken().toInt()) {
            1 -> reader.readPrimitive(true)
            0 -> reader.readPrimitive(false)
            6 -> with(reader) { filter.readObject() }
            8 -> reader.readArray()
            else -> lexer.fail("Can't begin reading element, unexpected token")
        }
    }
}
