package unnamed

import java.io.File

/** File name helpers of the file routes. */
object FileNameUtils {
    /** The name without its last extension: "a.tar.gz" gives "a.tar", ".profile" stays whole. */
    @JvmStatic fun baseName(file: File): String {
        val name = file.name
        val dot = name.lastIndexOf('.')
        return if (dot > 0) name.substring(0, dot) else name
    }
}
