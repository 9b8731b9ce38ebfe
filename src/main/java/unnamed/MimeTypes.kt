package unnamed

import io.ktor.http.ContentType
import io.ktor.http.fromFilePath

/** MIME types by file name, from Ktor's table. */
object MimeTypes {
    /** The type for the name's extension, or "" when the extension is unknown. */
    fun forFileName(name: String): String = ContentType.fromFilePath(name).firstOrNull()?.toString().orEmpty()
}
