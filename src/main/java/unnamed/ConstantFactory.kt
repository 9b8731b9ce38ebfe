package unnamed

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Packs files into a zip archive for the archive route. */
object ConstantFactory {
    /**
     * Writes [files] into the zip [target]: each file under its own name, each directory with
     * everything below it under the directory's name.
     */
    @JvmStatic fun moveAll(files: List<File>, target: File) {
        ZipOutputStream(target.outputStream().buffered()).use { zip ->
            for (file in files) {
                val base = file.parentFile
                for (entry in file.walkTopDown()) {
                    val name = if (base == null) entry.path.trimStart('/') else entry.relativeTo(base).path
                    if (entry.isDirectory) {
                        zip.putNextEntry(ZipEntry("$name/"))
                    } else {
                        zip.putNextEntry(ZipEntry(name))
                        entry.inputStream().use { it.copyTo(zip) }
                    }
                    zip.closeEntry()
                }
            }
        }
    }
}
